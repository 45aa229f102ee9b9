/*
 * Shows a message in a dialog with no title bar, whose views are all built in onCreate. The layout
 * is a padded vertical LinearLayout holding a centred TextView and a full-width button labelled 确定
 * that dismisses the dialog. The text is captured at construction and is read only when the
 * dialog's content is created.
 */
package com.sdk.douyou.util.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog with one button that closes it; its views are built in code.
 */
public class TipDialog extends Dialog {

    private final String content;

    public TipDialog(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so it comes ahead of all the
        // layout building.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels. Example: at density 2.0 this gives 32 px of padding on each
        // side.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(getContext());
        message.setText(content);
        message.setGravity(Gravity.CENTER);
        layout.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button button = new Button(getContext());
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }
}
