package com.elvelix.apple.os12.custom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elvelix.apple.os12.custom.list.MyListMessage;
import com.elvelix.apple.os12.item.ItemContact;

import java.util.ArrayList;

/**
 * The "To:" field. Its text is the completed recipients, each followed by ", ", then what is being
 * typed. Typing filters the contact list; a recipient is completed by picking a contact, by
 * setTextContact, or by typing a number and then Done, Enter, a comma or a semicolon. Deleting into
 * the recipients removes the last one.
 */
public class EdtContact extends AppCompatEditText implements TextWatcher, TextView.OnEditorActionListener {
    private ArrayList<String> arrName;
    private ArrayList<String> arrNum;
    private MyListMessage rvMessage;
    private RecyclerView rvContact;
    private View imAddContact;
    private EdtContactResult edtContactResult;
    /**
     * Set while the text is changed from here, so the watcher ignores it.
     */
    private boolean isSetting;

    public EdtContact(Context context) {
        super(context);
        init();
    }

    public EdtContact(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EdtContact(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arrName = new ArrayList<>();
        arrNum = new ArrayList<>();
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTextChangedListener(this);
        setOnEditorActionListener(this);
    }

    public void setRv(MyListMessage rvMessage, RecyclerView rvContact, View imAddContact) {
        this.rvMessage = rvMessage;
        this.rvContact = rvContact;
        this.imAddContact = imAddContact;
        // The suggestions show only while a name or number is typed.
        rvContact.setVisibility(GONE);
    }

    public void setEdtContactResult(EdtContactResult edtContactResult) {
        this.edtContactResult = edtContactResult;
    }

    public void setTextContact(ItemContact contact) {
        String name = contact.getName();
        addRecipient(name == null || name.isEmpty() ? contact.getNumber() : name, contact.getNumber());
    }

    public void setTextContact(String number) {
        addRecipient(number, number);
    }

    private void addRecipient(String name, String number) {
        if (number != null && !number.trim().isEmpty()) {
            arrName.add(name.trim());
            arrNum.add(number.trim());
        }
        onChanged();
    }

    /**
     * Shows the recipients again, hides the suggestions and reports the numbers.
     */
    private void onChanged() {
        isSetting = true;
        setText(prefix());
        setSelection(length());
        isSetting = false;

        if (rvContact != null) rvContact.setVisibility(GONE);
        showMessage();
        if (edtContactResult != null) edtContactResult.onDone(new ArrayList<>(arrNum));
    }

    /**
     * With exactly one recipient its thread, if any, is shown; otherwise the message list hides.
     */
    private void showMessage() {
        if (rvMessage == null) return;
        if (arrNum.size() == 1) {
            if (edtContactResult != null) edtContactResult.onShowMessage(arrNum.get(0));
            rvMessage.setVisibility(VISIBLE);
        } else rvMessage.setVisibility(GONE);
    }

    private String prefix() {
        StringBuilder sb = new StringBuilder();
        for (String name : arrName) {
            sb.append(name).append(", ");
        }
        return sb.toString();
    }

    /**
     * What is typed after the completed recipients.
     */
    private String typed() {
        String text = getText() == null ? "" : getText().toString();
        String prefix = prefix();
        return text.startsWith(prefix) ? text.substring(prefix.length()) : "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isSetting) return;
        String text = s.toString();
        if (!text.startsWith(prefix())) {
            // The recipients were edited: the last one goes.
            arrName.remove(arrName.size() - 1);
            arrNum.remove(arrNum.size() - 1);
            onChanged();
            return;
        }
        String typed = typed();
        for (int i = 0; i < typed.length(); i++) {
            char c = typed.charAt(i);
            if (c == ',' || c == ';' || c == '\n') {
                setTextContact(typed.substring(0, i));
                return;
            }
        }
        String search = typed.trim();
        if (search.isEmpty()) {
            if (rvContact != null) rvContact.setVisibility(GONE);
            showMessage();
        } else {
            if (rvMessage != null) rvMessage.setVisibility(GONE);
            if (rvContact != null) rvContact.setVisibility(VISIBLE);
            if (edtContactResult != null) edtContactResult.textFilter(search);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            String typed = typed().trim();
            if (!typed.isEmpty()) {
                setTextContact(typed);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The add button belongs to the field: it shows while the field is in use.
        if (imAddContact != null) imAddContact.setVisibility(focused ? VISIBLE : GONE);
    }

    public interface EdtContactResult {
        void textFilter(String content);

        void onShowMessage(String number);

        void onDone(ArrayList<String> arrNum);
    }
}
