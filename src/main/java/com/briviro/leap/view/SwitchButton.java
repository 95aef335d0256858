/*
 * Shows a two-part toggle whose chosen side is held in flag, with labels read from the
 * SwitchButton styled attributes during init. Taps on either half reach onClick, which tells the
 * halves apart by view id. Moving to the right side happens at once. Moving back to the left first
 * opens a confirm dialog, and only its OK button switches. setValue sets a side from code and
 * paints it the same way, and both paths report the new side to the registered listener.
 */
package com.briviro.leap.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briviro.leap.R;

/**
 *Switch Button
 */
public class SwitchButton extends LinearLayout implements View.OnClickListener{
    private LinearLayout left;
    private LinearLayout right;
    private TextView t_left;
    private TextView t_right;
    /**
     * Kept so the click handler can inflate the dialog layout and build the AlertDialog after
     * construction.
     */
    private Context c;
    /**
     * As an int field it starts at 0, so a tap on the right half works before any setValue call.
     */
    private int flag;//0：左1：右
    private OnSwitchChangeListener listener;


    public SwitchButton(Context context){
        super(context);
        this.c = context;
        init(context, null);
        System.out.println("^^^^^^ SwitchButton(context) newed ^^^^^");
    }

    public SwitchButton(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
        this.c = context;
        init(context,attributeSet);
        System.out.println("^^^^^^ SwitchButton(context,attrs) newed ^^^^^^");
    }

    /**
     * Both constructors run this; built in code, without attributes, the two texts stay empty.
     */
    private void init(Context context, AttributeSet attributeSet){
        System.out.println("^^^^^ init ^^^^ context is ^^^:" + context + "^^^^attrs is ^^^^:" + attributeSet);
        // Passing this as the root attaches the inflated children to this layout, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.layout_switch,this);
        left = (LinearLayout) findViewById(R.id.switch_left);
        right = (LinearLayout) findViewById(R.id.switch_right);
        t_left = (TextView) findViewById(R.id.switch_left_text);
        t_right = (TextView) findViewById(R.id.switch_right_text);

        // Both halves share this one handler, so onClick must branch on the clicked view's id.
        left.setOnClickListener(this);
        right.setOnClickListener(this);

        //自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,R.styleable.SwitchButton);
        System.out.println("^^^^ typedArray is ^^^^^:" + typedArray.toString());

        // A missing attribute gives null, which leaves the text empty.
        String leftText_str = typedArray.getString(R.styleable.SwitchButton_leftText);
        String rightText_str = typedArray.getString(R.styleable.SwitchButton_rightText);
        System.out.println("^^^^^^ leftText_str is ^^^^:" + leftText_str);
        System.out.println("^^^^^^ rightText_str is ^^^:" + rightText_str);

        t_left.setText(leftText_str);
        t_right.setText(rightText_str);

        // The TypedArray must not be touched after recycle, so both strings are read first.
        typedArray.recycle();

    }

    @Override
    public void onClick(View view) {
        System.out.println("^^^^SwitchButton Clicked ^^^^clicked id is ^^^^:" + view.getId());
        switch (view.getId()){
            case R.id.switch_left:
                // Only a move from right to left asks for confirmation; a tap on the left half
                // while flag is already 0 does nothing.
                if (flag == 1){
                    final View dialogView = LayoutInflater.from(c).inflate(R.layout.layout_alert_ok_cancel,null);
                    TextView tittle = (TextView) dialogView.findViewById(R.id.alertTitle);
                    Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
                    Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);

                    final AlertDialog dialog = new AlertDialog.Builder(c,
                            AlertDialog.THEME_HOLO_LIGHT).create();
                    dialog.show();
                    // The content view is set after show(); the dialog's own title is not used,
                    // and the inflated alertTitle text is filled instead.
                    dialog.setContentView(dialogView);
                    tittle.setText(R.string.confirm_single);

                    cancelBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel only closes the dialog, so flag stays 1 and no listener call
                            // is made.
                            dialog.dismiss();
                        }
                    });

                    okBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The state changes only here, inside the OK handler, so the switch
                            // happens after the user confirms.
                            flag = 0;
                            left.setBackground(getResources().getDrawable(R.drawable.switch_left_selected));
                            t_left.setTextColor(getResources().getColor(R.color.mid_blue_bg));
                            right.setBackground(getResources().getDrawable(R.drawable.switch_right_unselected));
                            t_right.setTextColor(getResources().getColor(R.color.color_white));
                            if (listener!=null){
                                listener.onSwitchChange(0);
                            }
                            dialog.dismiss();
                        }
                    });
                }

                break;
            case  R.id.switch_right:
                // A tap on the right half while flag is already 1 is ignored, so the listener
                // hears only real changes from clicks.
                if (flag == 0){
                    flag =1;
                    right.setBackground(getResources().getDrawable(R.drawable.switch_right_selected));
                    t_right.setTextColor(getResources().getColor(R.color.mid_blue_bg));
                    left.setBackground(getResources().getDrawable(R.drawable.switch_left_unselected));
                    t_left.setTextColor(getResources().getColor(R.color.color_white));
                    if (listener!=null){
                        listener.onSwitchChange(1);
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * One listener at a time; a later call replaces the earlier one, and null stops the
     * notifications.
     */
    public void setOnSwitchChangeListener(OnSwitchChangeListener listener){
        this.listener = listener;
    }

    //切换点击事件
    public interface OnSwitchChangeListener{
        /**
         * Receives 0 for left or 1 for right, from onClick and from setValue.
         */
        void onSwitchChange(int mode);
    }


    /**
     * Unlike a tap, this repaints and notifies even when the value equals the current flag. For
     * example, setValue(0) while flag is 0 still calls onSwitchChange(0). Any value other than 0
     * or 1 is only logged and leaves the state unchanged.
     */
    public void setValue(int value){
        System.out.println("^^^^^^^ value in SwitchButton is ^^^^^:" + value);
        if (value == 0){
            flag = 0;
            left.setBackground(getResources().getDrawable(R.drawable.switch_left_selected));
            t_left.setTextColor(getResources().getColor(R.color.mid_blue_bg));
            right.setBackground(getResources().getDrawable(R.drawable.switch_right_unselected));
            t_right.setTextColor(getResources().getColor(R.color.color_white));
            if (listener!=null){
                listener.onSwitchChange(value);
            }
        } else if (value == 1){
            flag =1;
            right.setBackground(getResources().getDrawable(R.drawable.switch_right_selected));
            t_right.setTextColor(getResources().getColor(R.color.mid_blue_bg));
            left.setBackground(getResources().getDrawable(R.drawable.switch_left_unselected));
            t_left.setTextColor(getResources().getColor(R.color.color_white));
            if (listener!=null){
                listener.onSwitchChange(value);
            }
        } else {
            System.out.println("^^^^^ the SwitchButton got a wrong value ^^^^^");
        }
    }

    /**
     * Returns the last side set by a click, a confirmed dialog or setValue, not read back from the
     * views.
     */
    public int getValue(){
        return flag;
    }

}
