/*
 * Lets the user rate and comment on a job, then posts the rating and comment with the user's phone
 * and head picture and the three ids from the launching intent. initData reads the ids before
 * initView builds the form. A TextWatcher rolls back any insertion of two or more characters that
 * holds a character outside the accepted ranges and shows a toast. After the post a result code
 * with a boolean result extra is set, and the screen closes only on success.
 */
package com.evrovex.thumbtack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.bean.AccountInfo;
import com.evrovex.thumbtack.constant.ProtocolConstant;
import com.evrovex.thumbtack.request.CustomJsonRequest;
import com.evrovex.thumbtack.request.RequestManager;
import com.evrovex.thumbtack.response.BaseResp;
import com.evrovex.thumbtack.utils.LekuAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements TextWatcher {

	private static int EVAL_REQUEST_CODE = 51;
	private static int EVAL_RESULT_CODE = 52;

	private RatingBar mRatingBar;
	private EditText mEvalEt;

	/**
	 * Sent unchanged with the evaluation; -1 until initData runs, and Bundle.getLong gives 0 for a
	 * missing key.
	 */
	private long requirementId = -1;
	private long spUserId = -1;
	private long jobId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		initData();
		initView();
	}

	@Override
	public void handleClickEvent(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.oper_txt:
			// A non-zero rating and some text are both needed; otherwise a tip is shown and
			// nothing is sent.
			if (mRatingBar.getRating() != 0
					&& mEvalEt.getText().toString().length() > 0)
				commitEvaluation();
			else
				showTipsMsg("\u60a8\u8fd8\u6709\u672a\u586b\u7684\u5185\u5bb9\u5594");
			break;
		}
	}

	@Override
	public void initView() {
		initTitleBar();
		setTitle("\u8bc4\u4ef7");
		setOperTxtVisible(View.VISIBLE);
		setOperTxt("\u63d0\u4ea4\u8bc4\u4ef7");

		mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
		mEvalEt = (EditText) findViewById(R.id.eval_content);
		mEvalEt.addTextChangedListener(this);
	}

	@Override
	public void initData() {
		requirementId = getIntent().getExtras().getLong("requirementId");
		spUserId = getIntent().getExtras().getLong("spUserId");
		jobId = getIntent().getExtras().getLong("jobId");
	}

	public void commitEvaluation() {
		AccountInfo account = LekuAccountManager.getInstace().getAccount()
				.getBaseInfo();
		JSONObject obj = new JSONObject();
		try {
			obj.put("requirementId", requirementId);
			obj.put("session", LekuAccountManager.getInstace().getToken());
			obj.put("spUserId", spUserId);
			obj.put("jobId", jobId);
			// The rating goes out as the RatingBar's float value.
			obj.put("grade", mRatingBar.getRating());
			obj.put("comment", mEvalEt.getText().toString());
			obj.put("userPhone", account.getPhone());
			obj.put("userImage", account.getHeadPic());

			Response.Listener<BaseResp> listener = new Response.Listener<BaseResp>() {
				@Override
				public void onResponse(BaseResp response) {
					// Success sets result true and closes the screen; failure sets result false
					// and leaves the screen open.
					if (response.isRespSuccessful()) {
						showTipsMsg("\u8bc4\u8bba\u6210\u529f");
						Intent intent = new Intent();
						intent.putExtra("result", true);
						setResult(EVAL_RESULT_CODE, intent);
						finish();
					} else {
						showTipsMsg(response.getErrorMessage());
						Intent intent = new Intent();
						intent.putExtra("result", false);
						setResult(EVAL_RESULT_CODE, intent);
					}
				}
			};

			CustomJsonRequest<BaseResp> request = new CustomJsonRequest<BaseResp>(
					Request.Method.POST,
					ProtocolConstant.PROTOCOL_C_EVAL_SP,
					obj.toString(),
					BaseResp.class,
					listener,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showTipsMsg("\u7f51\u7edc\u9519\u8bef...");
							Intent intent = new Intent();
							intent.putExtra("result", false);
							setResult(EVAL_RESULT_CODE, intent);
						}
					});
			RequestManager.getRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * cursorPos records the caret end before each edit; resetText marks the text change caused by
	 * restoring savedText.
	 */
	private int cursorPos;
	private boolean resetText;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Skipped while resetText is set, so the restore does not overwrite savedText.
		if (!resetText) {
			cursorPos = mEvalEt.getSelectionEnd();
			savedText = s.toString();
		}
	}

	private String savedText;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The setText below fires this watcher again; resetText makes that nested call do nothing
		// but clear the flag.
		if (!resetText) {
			// The inserted text starts where the change starts, so count characters are read
			// from start.
			if (count >= 2) {// 表情符号的字符长度最小为2
				CharSequence input = s.subSequence(start, start + count);
				if (containsEmoji(input.toString())) {
					resetText = true;
					// 是表情符号就将文本还原为输入表情符号之前的内容
					mEvalEt.setText(savedText);
					// The caret goes to the end of the restored text; savedText is null only if no
					// edit has been seen yet.
					if (savedText != null)
						mEvalEt.setSelection(savedText.length());
					mEvalEt.invalidate();
					Toast.makeText(this, "\u4e0d\u652f\u6301\u8868\u60c5\u8f93\u5165", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			resetText = false;
		}
	}

	/**
	 * Returns true as soon as one char fails isEmojiCharacter, so true means a char outside the
	 * accepted ranges was found. Example: an emoji stored as a surrogate pair has chars in 0xD800
	 * to 0xDFFF, which no range covers, so the result is true; plain letters in 0x20 to 0xD7FF
	 * give false. An empty string gives false.
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) {
				// 判断到了这里表明，确认有表情字符
				return true;
			}
		}
		return false;
	}

	/**
	 * True for NUL, tab, line feed, carriage return and the listed ranges; false for other control
	 * chars below 0x20, for 0xD800 to 0xDFFF and for 0xFFFE and 0xFFFF.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

}
