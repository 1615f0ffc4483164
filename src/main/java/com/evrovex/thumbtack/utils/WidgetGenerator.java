/*
 * Builds a survey form in code. viewGenerator scans the flat bean list for questions, collects
 * each question's options by matching parentIndex to its index, and hands both to createRow.
 * createRow stores the key, type and required flag on a CustomLinearLayout row, adds a title, then
 * picks an input builder by type. Each builder attaches listeners that push the current answer
 * into the row with setValue. The photo builder depends on the hosting activity to pick and
 * upload, and reads the result when the activity hides the row's progress bar.
 */
package com.evrovex.thumbtack.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.activity.BaseTakingPhotoActivity;
import com.evrovex.thumbtack.adapter.ImageAdapter;
import com.evrovex.thumbtack.bean.SurveyBean;
import com.evrovex.thumbtack.widget.CustomLinearLayout;
import com.evrovex.thumbtack.widget.CustomNotifyLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据问卷数据生成表单。
 * 题目是 parentIndex 为 -1 的项（text 题目，type 控件类型，required 是否必填，hint_value 输入提示），
 * 选项是 parentIndex 等于题目 index 的项（hint_value 为选项的值，图片选项为图片地址）。
 * 每道题生成一行 CustomLinearLayout，放在 id 为 container 的 CustomNotifyLinearLayout 中，
 * 行的值就是提交的答案。
 */
public class WidgetGenerator {

	/** 单行文本 */
	private static final int TYPE_TEXT = 1;
	/** 多行文本 */
	private static final int TYPE_MULTI_TEXT = 2;
	/** 单选 */
	private static final int TYPE_SINGLE_CHOICE = 3;
	/** 多选，答案为选中的值以“、”相连 */
	private static final int TYPE_MULTI_CHOICE = 4;
	/** 图片单选，答案为选中图片的地址 */
	private static final int TYPE_IMAGE_CHOICE = 6;
	/** 拍照/相册上传，答案为上传后的图片地址 */
	private static final int TYPE_PHOTO = 15;

	/**
	 * @param ctx 生成控件的 Activity；拍照题需要它实现 BaseTakingPhotoActivity.OnOperateInterface
	 * @param beans 题目及其选项
	 * @return 可滚动的表单，内含 R.id.container
	 */
	public static View viewGenerator(Context ctx, List<SurveyBean> beans) {
		// A ScrollView takes one direct child, so every row goes into the container.
		ScrollView scrollView = new ScrollView(ctx);
		CustomNotifyLinearLayout container = new CustomNotifyLinearLayout(ctx);
		// The fixed id lets holders of the returned view reach the rows through
		// findViewById(R.id.container).
		container.setId(R.id.container);
		container.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Nested scan, n beans cost n*n checks; rows follow the questions' list order, and options
		// keep list order too.
		for (SurveyBean question : beans) {
			if (question.getParentIndex() != -1) {
				continue;
			}
			List<SurveyBean> options = new ArrayList<SurveyBean>();
			for (SurveyBean option : beans) {
				// The -1 test keeps other questions out even if a question's own index is -1; e.g.
				// a question with index 2 collects every bean whose parentIndex is 2.
				if (option.getParentIndex() != -1 && option.getParentIndex() == question.getIndex()) {
					options.add(option);
				}
			}
			container.addView(createRow(ctx, question, options), new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return scrollView;
	}

	private static CustomLinearLayout createRow(Context ctx, SurveyBean question, List<SurveyBean> options) {
		CustomLinearLayout row = new CustomLinearLayout(ctx);
		row.setOrientation(LinearLayout.VERTICAL);
		// No bottom padding, so the gap between rows comes from each next row's 12dp top padding.
		int padding = dp(ctx, 12);
		row.setPadding(padding, padding, padding, 0);
		// The plain question text is the row's key, so two questions with the same text give two
		// rows with the same key.
		row.setKey(question.getText());
		row.setType(question.getType());
		row.setRequired(question.isRequired());

		TextView title = new TextView(ctx);
		// Only the shown title gets the trailing " *"; the key stays unmarked.
		title.setText(question.isRequired() ? question.getText() + " *" : question.getText());
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setTextColor(Color.parseColor("#333333"));
		row.addView(title);

		// Types 1, 2, 3, 4, 6 and 15 have builders; any other value, e.g. 5, falls to default and
		// gets a single-line text input.
		switch (question.getType()) {
		case TYPE_MULTI_TEXT:
			addTextInput(ctx, row, question, true);
			break;
		case TYPE_SINGLE_CHOICE:
			addSingleChoice(ctx, row, options);
			break;
		case TYPE_MULTI_CHOICE:
			addMultiChoice(ctx, row, options);
			break;
		case TYPE_IMAGE_CHOICE:
			addImageChoice(ctx, row, options);
			break;
		case TYPE_PHOTO:
			addPhoto(ctx, row);
			break;
		case TYPE_TEXT:
		default:
			addTextInput(ctx, row, question, false);
			break;
		}
		return row;
	}

	/**
	 * 文本输入，答案为去掉首尾空白的文字
	 */
	private static void addTextInput(Context ctx, final CustomLinearLayout row, SurveyBean question, boolean multiLine) {
		EditText edit = new EditText(ctx);
		edit.setHint(question.getHint_value());
		if (multiLine) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			edit.setMinLines(3);
			edit.setGravity(Gravity.TOP | Gravity.LEFT);
		} else {
			edit.setSingleLine(true);
		}
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit replaces the answer; text of only spaces becomes "".
				row.setValue(s.toString().trim());
			}
		});
		row.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 单选按钮组，答案为选中项的值
	 */
	private static void addSingleChoice(Context ctx, final CustomLinearLayout row, List<SurveyBean> options) {
		RadioGroup group = new RadioGroup(ctx);
		group.setOrientation(RadioGroup.VERTICAL);
		for (SurveyBean option : options) {
			RadioButton button = new RadioButton(ctx);
			// RadioGroup gives each added button an id of its own; the tag holds the option's value.
			button.setText(option.getHint_value());
			// The tag carries the value, so the listener can read it from whichever button id is
			// checked.
			button.setTag(option.getHint_value());
			group.addView(button);
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Null when no child has checkedId, e.g. -1 after the group is cleared; the answer
				// then becomes "".
				View checked = group.findViewById(checkedId);
				row.setValue(checked == null ? "" : (String) checked.getTag());
			}
		});
		row.addView(group);
	}

	/**
	 * 复选框，答案为选中项的值，按选项顺序以“、”相连
	 */
	private static void addMultiChoice(Context ctx, final CustomLinearLayout row, final List<SurveyBean> options) {
		// Filled below in the same order as options, so box i always belongs to option i.
		final List<CheckBox> boxes = new ArrayList<CheckBox>();
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Rebuilds the whole answer on each toggle; options A, B, C with A and C checked
				// give "A、C", and unchecking all gives "".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < boxes.size(); i++) {
					if (boxes.get(i).isChecked()) {
						if (sb.length() > 0) {
							sb.append("、");
						}
						sb.append(options.get(i).getHint_value());
					}
				}
				row.setValue(sb.toString());
			}
		};
		for (SurveyBean option : options) {
			CheckBox box = new CheckBox(ctx);
			box.setText(option.getHint_value());
			box.setOnCheckedChangeListener(listener);
			boxes.add(box);
			row.addView(box);
		}
	}

	/**
	 * 图片单选（ImageAdapter），答案为选中图片的地址
	 */
	private static void addImageChoice(Context ctx, final CustomLinearLayout row, List<SurveyBean> options) {
		// Measured at full height, so all images show inside the form's ScrollView.
		GridView grid = new GridView(ctx) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top
				// two bits carry the mode.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			}
		};
		// Three columns with 6dp gaps both ways.
		grid.setNumColumns(3);
		int spacing = dp(ctx, 6);
		grid.setHorizontalSpacing(spacing);
		grid.setVerticalSpacing(spacing);
		final ImageAdapter adapter = new ImageAdapter(ctx, options);
		adapter.setMultiChoice(false);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter records the selection first, then the row's answer becomes the
				// adapter's value for that position.
				adapter.setSelectItem(position);
				row.setValue(adapter.getSelectValue(position));
			}
		});
		row.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 拍照/相册上传。点击后由 Activity 选取图片、预览到本行的图片上并上传；上传期间显示本行的进度条。
	 * 进度条被隐藏即上传结束，随后 Activity 的上传地址若已更新，就是本行的答案。
	 */
	private static void addPhoto(Context ctx, final CustomLinearLayout row) {
		// Without the interface no photo control is added, so the row shows only its title and
		// never gets an answer.
		if (!(ctx instanceof BaseTakingPhotoActivity.OnOperateInterface)) {
			return;
		}
		final BaseTakingPhotoActivity.OnOperateInterface operator = (BaseTakingPhotoActivity.OnOperateInterface) ctx;
		// The activity's upload url when this row was last tapped (null until then): an unchanged
		// url after the upload means that upload failed.
		final String[] urlAtClick = { null };

		FrameLayout frame = new FrameLayout(ctx);
		// The image and its frame are both 90dp square.
		int size = dp(ctx, 90);

		final ImageView image = new ImageView(ctx);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setBackgroundColor(Color.parseColor("#EEEEEE"));
		// A camera icon until the activity shows a picked picture in this view.
		image.setImageResource(android.R.drawable.ic_menu_camera);
		frame.addView(image, new FrameLayout.LayoutParams(size, size));

		final ProgressBar progressBar = new ProgressBar(ctx) {
			@Override
			public void setVisibility(int visibility) {
				// Read before super changes it: only a change from VISIBLE to hidden counts as an
				// upload end, so hiding an already hidden bar posts nothing.
				boolean uploadEnded = getVisibility() == VISIBLE && visibility != VISIBLE;
				super.setVisibility(visibility);
				if (uploadEnded) {
					// The activity hides the bar before it stores the new url, so look once it has.
					post(new Runnable() {

						@Override
						public void run() {
							// Three checks: this row was tapped, the activity reports the upload
							// finished, and its url differs from the one seen at tap time; "" at
							// tap and "x.jpg" after sets the answer, an unchanged url leaves it as
							// it was.
							if (urlAtClick[0] != null && operator.isUploadFinished()
									&& !operator.getUploadUrl().equals(urlAtClick[0])) {
								row.setValue(operator.getUploadUrl());
							}
						}
					});
				}
			}
		};
		// A new bar is VISIBLE, so this first hide also posts the check, which does nothing
		// because urlAtClick is still null.
		progressBar.setVisibility(View.GONE);
		int barSize = dp(ctx, 40);
		frame.addView(progressBar, new FrameLayout.LayoutParams(barSize, barSize, Gravity.CENTER));

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Snapshot taken before the dialog opens, so a url change seen later belongs to
				// this tap.
				urlAtClick[0] = operator.getUploadUrl();
				// Passed on every tap, before the dialog, so the activity holds this row's image
				// and bar when picking starts.
				operator.setCallbackImage(image, progressBar);
				operator.showOperateDialog();
			}
		});
		row.addView(frame, new LinearLayout.LayoutParams(size, size));
	}

	private static int dp(Context ctx, int dp) {
		// Rounds to the nearest pixel: 12dp at density 1.5 is 18.0 + 0.5 -> 18, and 90dp at 2.75
		// is 247.5 + 0.5 -> 248.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}
