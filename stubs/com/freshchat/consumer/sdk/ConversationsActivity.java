// Stand-in for the Freshchat SDK's conversation screen (Freshchat, a support chat host, is not served).
// Freshchat.showConversations opens it; it shows whom the chat is for (the user's name, email and phone
// as the app set them) and the user properties the app set. There is no chat behind it.
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class ConversationsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Freshchat freshchat = Freshchat.getInstance(this);
        FreshchatUser user = freshchat.getUser();
        Map<String, String> lines = new LinkedHashMap<>();
        lines.put("Name", user.getFirstName());
        lines.put("Email", user.getEmail());
        lines.put("Phone", user.getPhone() == null ? null : user.getPhoneCountryCode() + " " + user.getPhone());
        lines.putAll(new TreeMap<>(freshchat.getUserProperties()));
        StringBuilder text = new StringBuilder("Support chat\n");
        for (Map.Entry<String, String> line : lines.entrySet()) {
            if (line.getValue() != null) {
                text.append('\n').append(line.getKey()).append(": ").append(line.getValue());
            }
        }
        TextView view = new TextView(this);
        view.setId(android.R.id.text1);
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        setContentView(view);
    }
}
