/*
 * Edits one UserInfo through a form of picture, id wheel and name, and returns it to the caller.
 * onCreate picks add or edit mode from the intent, and onActivityResult replaces the picture.
 * save() writes the wheel and the name back into the user and finishes with RESULT_OK. The back
 * button finishes with RESULT_CANCELED and no data.
 */
package com.briviro.leap.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviro.leap.R;
import com.briviro.leap.ui2.TitleActivity;
import com.briviro.leap.util.Tools;
import com.briviro.leap.util.UserInfo;
import com.briviro.leap.view.ArrayWheelAdapter;
import com.briviro.leap.view.WheelView;

import java.io.InputStream;

/**
 * Adds a user (no extras; the result carries "addedUser") or edits the one sent as
 * "userToUpdate" (the result carries "updatedUser" and the same "userPosition"). The user id,
 * 1 to 99, is fixed once the user exists. A user always has picture bytes: the default picture
 * until one is chosen.
 */
public class UserDetailActivity extends TitleActivity {
    private static final int PICK_PICTURE_REQUEST = 1;
    private static final int PICTURE_SIZE = 96; // px of the stored picture's longer side

    private UserInfo user;
    private ImageView pictureImg;
    private WheelView userIdWheel;
    private EditText userNameEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        setTitle(R.string.personal_center, this);
        findViewById(R.id.main_back).setVisibility(View.VISIBLE);
        findViewById(R.id.right_title).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.right_title)).setText(R.string.save);
        pictureImg = (ImageView) findViewById(R.id.user_picture);
        pictureImg.setOnClickListener(this);
        userNameEdt = (EditText) findViewById(R.id.user_name_edt);
        userIdWheel = (WheelView) findViewById(R.id.user_id_wheel);
        userIdWheel.setVisibleItems(3);
        // The wheel rows are the ids from Tools.getUserIds(), and save() reads the id back from
        // this same array by row index.
        userIdWheel.setAdapter(new ArrayWheelAdapter<String>(Tools.getUserIds()));

        user = (UserInfo) getIntent().getSerializableExtra("userToUpdate");
        // No user in the intent means add mode: a fresh user with a null id and the default
        // picture's bytes.
        if (user == null) {
            user = new UserInfo();
            user.setImg(Tools.getBytesFromDrawable(getResources().getDrawable(R.drawable.user_icon_mid)));
        } else {
            // Edit mode puts the wheel on the row at id minus one, so this and save() agree only
            // while the id array lists 1, 2, 3 and so on in order; id 7 goes to row 6.
            userIdWheel.setCurrentItem(Integer.parseInt(user.getUserId()) - 1);
            userIdWheel.setEnabled(false);
            userNameEdt.setText(user.getUserName());
        }
        pictureImg.setImageDrawable(Tools.getDrawableFromBytes(user.getImg()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.user_picture:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_PICTURE_REQUEST);
                break;
            case R.id.right_title:
                save();
                break;
            default:
                break;
        }
    }

    private void save() {
        // A null id marks a user that came from add mode, so it must be read before the id is set
        // below.
        boolean adding = user.getUserId() == null;
        user.setUserId(Tools.getUserIds()[userIdWheel.getCurrentItem()]);
        user.setUserName(userNameEdt.getText().toString());
        Intent result = new Intent();
        if (adding) {
            result.putExtra("addedUser", user);
        } else {
            result.putExtra("updatedUser", user);
            // The position is echoed back unchanged, or -1 when the intent had none.
            result.putExtra("userPosition", getIntent().getIntExtra("userPosition", -1));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** A chosen picture is scaled down and kept as PNG bytes; one that cannot be read is ignored. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything but a successful pick that carries a content URI leaves the picture as it was.
        if (requestCode != PICK_PICTURE_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap picked = BitmapFactory.decodeStream(in);
            if (picked == null) {
                return;
            }
            // The longer side is scaled to 96 px and the shorter one keeps the ratio: a 400x300
            // picture gives a scale of 0.24, so 96x72, and a 48x48 one is scaled up to 96x96.
            float scale = (float) PICTURE_SIZE / Math.max(picked.getWidth(), picked.getHeight());
            // Math.max keeps each side at least 1 px, since a 1000x5 picture would otherwise give
            // 96x0.
            Bitmap small = Bitmap.createScaledBitmap(picked, Math.max(1, (int) (picked.getWidth() * scale)),
                    Math.max(1, (int) (picked.getHeight() * scale)), true);
            user.setImg(Tools.getBytesFromDrawable(new BitmapDrawable(getResources(), small)));
            // The picture shown is decoded from the stored bytes, so the screen shows what will be
            // saved.
            pictureImg.setImageDrawable(Tools.getDrawableFromBytes(user.getImg()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
