package com.elvelix.apple.os12.custom.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * Full-screen layer for the screen effects 5 to 10 (@&5 .. @&a): confetti, headlight, balloons,
 * confetti burst, love and fireworks, in the order of EffectPage's names. Each effect runs for
 * DURATION and then clears the layer. It draws only and never takes touches.
 */
public class Page extends View {
    private static final long DURATION = 3500;
    private static final int RECT = 0, CIRCLE = 1, BALLOON = 2, HEART = 3;
    private static final int[] COLORS = {0xFFFF3B30, 0xFFFF9500, 0xFFFFCC00, 0xFF4CD964,
            0xFF5AC8FA, 0xFF007AFF, 0xFFAF52DE, 0xFFFF2D55};

    /**
     * One shape that moves as x0 + vx * t, y0 + vy * t + g * t * t / 2, t in seconds from start.
     */
    private static class Particle {
        float x0, y0, vx, vy, g, size, spin, start, life;
        int color, shape;
    }

    private ArrayList<Particle> particles = new ArrayList<>();
    private Random random = new Random();
    private Paint paint, paintLine;
    private Path heart;
    private ValueAnimator animator;
    private int effect;
    private float time;
    private int spotX = -1, spotY = -1;

    public Page(Context context) {
        super(context);
        init();
    }

    public Page(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Page(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(Color.GRAY);
        paintLine.setStrokeWidth(2);
        // A heart in a 2 x 2 box around (0, 0).
        heart = new Path();
        heart.moveTo(0, 0.9f);
        heart.cubicTo(-1.6f, -0.2f, -0.6f, -1.3f, 0, -0.45f);
        heart.cubicTo(0.6f, -1.3f, 1.6f, -0.2f, 0, 0.9f);
        heart.close();
    }

    /**
     * Marks preview mode, while the effect panel is open. Leaving it stops the preview, so it does
     * not run on over the conversation.
     */
    public void setSample(boolean sample) {
        if (!sample) stop();
    }

    /**
     * Centre of the headlight's spot.
     */
    public void setXY(int x, int y) {
        spotX = x;
        spotY = y;
    }

    /**
     * Plays effect 5 to 10; others only clear the layer. x and y, when positive, place the
     * headlight's spot (a message's position); -1 keeps the spot set by setXY.
     */
    public void action(int effect, int x, int y) {
        stop();
        if (x > 0 && y > 0) setXY(x, y);
        if (effect < 5 || effect > 10) return;
        this.effect = effect;
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        switch (effect) {
            case 5:
                // confetti falling from above the screen
                for (int i = 0; i < 90; i++) {
                    add(RECT, rnd(0, w), rnd(-h * 0.6f, 0), rnd(-w * 0.05f, w * 0.05f), rnd(h * 0.2f, h * 0.4f),
                            h * 0.1f, w / 50f, 0);
                }
                break;
            case 7:
                // balloons rising from below the screen
                for (int i = 0; i < 14; i++) {
                    add(BALLOON, rnd(0, w), rnd(h * 1.1f, h * 1.6f), rnd(-w * 0.03f, w * 0.03f), rnd(-h * 0.5f, -h * 0.35f),
                            0, rnd(w / 10f, w / 7f), 0);
                }
                break;
            case 8:
                // confetti shot up from the two bottom corners
                for (int i = 0; i < 120; i++) {
                    boolean left = i % 2 == 0;
                    add(RECT, left ? 0 : w, h, (left ? 1 : -1) * rnd(w * 0.1f, w * 0.5f), rnd(-h * 1.1f, -h * 0.6f),
                            h * 0.5f, w / 50f, rnd(0, 0.4f));
                }
                break;
            case 9:
                // hearts rising from the bottom
                for (int i = 0; i < 24; i++) {
                    add(HEART, rnd(0, w), h + w / 6f, rnd(-w * 0.05f, w * 0.05f), rnd(-h * 0.5f, -h * 0.3f),
                            0, rnd(w / 14f, w / 7f), rnd(0, 1.2f));
                }
                break;
            case 10:
                // four bursts in the upper half, half a second apart
                for (int b = 0; b < 4; b++) {
                    float cx = rnd(w * 0.2f, w * 0.8f), cy = rnd(h * 0.15f, h * 0.5f), speed = w * 0.35f;
                    int color = COLORS[random.nextInt(COLORS.length)];
                    for (int i = 0; i < 40; i++) {
                        double a = Math.PI * 2 * i / 40;
                        Particle p = add(CIRCLE, cx, cy, (float) Math.cos(a) * speed, (float) Math.sin(a) * speed,
                                h * 0.08f, w / 80f, b * 0.5f);
                        p.color = color;
                        p.life = 1.5f;
                    }
                }
                break;
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                time = animation.getCurrentPlayTime() / 1000f;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clear();
            }
        });
        animator.start();
    }

    private Particle add(int shape, float x, float y, float vx, float vy, float g, float size, float start) {
        Particle p = new Particle();
        p.shape = shape;
        p.x0 = x;
        p.y0 = y;
        p.vx = vx;
        p.vy = vy;
        p.g = g;
        p.size = size;
        p.start = start;
        p.spin = rnd(-360, 360);
        p.color = shape == HEART ? (random.nextBoolean() ? 0xFFFF2D55 : 0xFFFF3B30) : COLORS[random.nextInt(COLORS.length)];
        particles.add(p);
        return p;
    }

    private float rnd(float from, float to) {
        return from + random.nextFloat() * (to - from);
    }

    private void stop() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.removeAllListeners();
            a.cancel();
        }
        clear();
    }

    private void clear() {
        particles.clear();
        effect = 0;
        time = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (effect == 0) return;
        float total = DURATION / 1000f;
        // Everything fades out over the last half second.
        float fade = Math.min(1f, (total - time) / 0.5f);
        if (effect == 6) {
            drawHeadlight(canvas, Math.min(1f, time / 0.5f) * fade);
            return;
        }
        for (Particle p : particles) {
            float t = time - p.start;
            if (t < 0) continue;
            float alpha = fade;
            if (p.life > 0) {
                if (t > p.life) continue;
                alpha *= 1 - t / p.life;
            }
            float x = p.x0 + p.vx * t;
            float y = p.y0 + p.vy * t + p.g * t * t / 2;
            paint.setColor(p.color);
            paint.setAlpha((int) (255 * alpha));
            switch (p.shape) {
                case RECT:
                    canvas.save();
                    canvas.rotate(p.spin * t, x, y);
                    canvas.drawRect(x - p.size / 2, y - p.size / 4, x + p.size / 2, y + p.size / 4, paint);
                    canvas.restore();
                    break;
                case CIRCLE:
                    canvas.drawCircle(x, y, p.size, paint);
                    break;
                case BALLOON:
                    canvas.drawLine(x, y + p.size * 0.6f, x, y + p.size * 1.6f, paintLine);
                    canvas.drawOval(x - p.size / 2, y - p.size * 0.6f, x + p.size / 2, y + p.size * 0.6f, paint);
                    break;
                case HEART:
                    canvas.save();
                    canvas.translate(x, y);
                    canvas.scale(p.size / 2, p.size / 2);
                    canvas.drawPath(heart, paint);
                    canvas.restore();
                    break;
            }
        }
    }

    /**
     * A dark veil over the screen with a round light at the spot (the centre when none is set).
     */
    private void drawHeadlight(Canvas canvas, float alpha) {
        float x = spotX >= 0 ? spotX : getWidth() / 2f;
        float y = spotY >= 0 ? spotY : getHeight() / 2f;
        float radius = Math.max(getWidth(), getHeight()) / 3f;
        paint.setColor(Color.BLACK);
        paint.setAlpha(255);
        paint.setShader(new RadialGradient(x, y, radius, new int[]{Color.TRANSPARENT, Color.argb((int) (220 * alpha), 0, 0, 0)},
                new float[]{0.35f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setShader(null);
    }
}
