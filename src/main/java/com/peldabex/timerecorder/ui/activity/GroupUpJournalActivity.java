/*
 * Publishes a text topic to the groups held in the inherited groupRanges. Typing enables the send
 * action only while the text is non-empty, and sending posts the content with the groups as JSON,
 * closing the screen on success or on a network error.
 */
package com.peldabex.timerecorder.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.data.GsonRequest;
import com.peldabex.timerecorder.data.ResponseErrorListener;
import com.peldabex.timerecorder.data.ResponseListener;
import com.peldabex.timerecorder.po.ResponseJSON;
import com.peldabex.timerecorder.ui.activity.base.BaseGroupUpActivity;

import java.util.HashMap;

public class GroupUpJournalActivity extends BaseGroupUpActivity implements TextWatcher {
    private EditText contentEditText;

    @Override
    public void initView() {
        setContentView(R.layout.activity_up_journal);
        contentEditText = (EditText) findViewById(R.id.text);
        // The activity is its own watcher, and only afterTextChanged acts on changes.
        contentEditText.addTextChangedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send:
                // With no target group chosen, the share area shakes and nothing is sent.
                if (groupRanges.size() == 0) {
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    findViewById(R.id.shareLayout).startAnimation(shake);
                    break;
                }
                // Send is turned off while the request runs; both error handlers turn it back on.
                changeSendButtonState(false);
                postParams = new HashMap<String, String>();
                postParams.put("content", contentEditText.getText().toString());
                postParams.put("beform", "Android");
                // All chosen groups travel as one JSON string in the groups field.
                postParams.put("groups", gson.toJson(groupRanges));

                Log.e("", postParams.toString());
                executeRequest(new GsonRequest<ResponseJSON>("https://api.timerecorder.example/usergroup/PublishTopic", postParams,
                        ResponseJSON.class, new ResponseListener<ResponseJSON>() {
                    @Override
                    public void handlerData(ResponseJSON requestData) {
                        Toast.makeText(GroupUpJournalActivity.this, "上传成功", Toast.LENGTH_SHORT
                        ).show();
                        onBackPressed();
                    }

                    // A failure reported by the server keeps the screen open so the text can be
                    // sent again, unlike the network error below, which leaves the screen.
                    @Override
                    public void handlerError(ResponseJSON responseJSON) {
                        changeSendButtonState(true);
                        Toast.makeText(GroupUpJournalActivity.this, "上传失败", Toast.LENGTH_SHORT
                        ).show();
                        super.handlerError(responseJSON);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void handlerError(VolleyError volleyError) {
                        changeSendButtonState(true);
                        Toast.makeText(GroupUpJournalActivity.this, "上传失败", Toast.LENGTH_SHORT
                        ).show();
                        onBackPressed();
                    }
                }));
                break;
        }
        // Reached for every item, including send after it has been handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Send is enabled exactly when the field holds at least one character.
        if (contentEditText.length() != 0) {
            changeSendButtonState(true);
        } else {
            changeSendButtonState(false);
        }
    }
}
