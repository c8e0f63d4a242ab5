/*
 * Builds a screen of four icon tabs over one shared ListView, each tab showing a fixed list of
 * text lines read from string resources. onCreate stacks a TabView and the ListView in a vertical
 * LinearLayout and shows tab 0. Every tab change from the TabView listener goes through
 * go2SelectTab, which picks a list from one of four lazy getters and rebinds a fresh ListAdapter.
 * Each getter also sets the divider height for its tab. The getters build their lists on first use
 * and return the same list afterwards, so the string resources are read once per activity
 * instance.
 */
package com.pelmezo.medicreservation.activity.about;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.activity.BaseActivity;
import com.pelmezo.widget.TabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于
 * 
 */
public class AboutActivity extends BaseActivity {

	// ，咨询方式，预约指南，温馨提示

	/**
	 * TabHost 图片
	 */
	private int[] img_ = { R.drawable.about, R.drawable.call,
			R.drawable.help, R.drawable.rule };

	/**
	 * 焦点图片
	 */
	private int[] focusImg_ = { R.drawable.aboutsel, R.drawable.callsel,
			R.drawable.helpsel, R.drawable.rulesel };
	/**
	 * Cached line lists, null until the matching getter first runs.
	 */
	private List<String> about;
	private List<String> contact;
	private List<String> rule;
	private List<String> help;
	/**
	 * Shared by the root layout and the ListView so both fill their parent.
	 */
	private LinearLayout.LayoutParams ff = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * main 布局
	 * 
	 */
	private LinearLayout llmain;

	/**
	 * 内容列表布局
	 * */
	private ListView contentLayouts;

	/**
	 * Lines of the selected tab; it keeps the previous tab's list if go2SelectTab gets an index
	 * outside 0 to 3.
	 */
	private List<String> data = null;

	private static boolean isFocusable_ = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		llmain = new LinearLayout(this);
		llmain.setLayoutParams(ff);
		llmain.setOrientation(LinearLayout.VERTICAL);
		if (img_ != null && img_.length > 0) {
			TabView tab = new TabView(this, img_, focusImg_);
			tab.setTabItemListener(new TabView.OnTabItemListener() {

				@Override
				public void changeTab(int focusIndex) {
					go2SelectTab(focusIndex);
				}
			});
			llmain.addView(tab);
			// The ListView must exist before go2SelectTab(0), because every getter calls
			// setDividerHeight on it.
			contentLayouts = new ListView(this);
			contentLayouts.setLayoutParams(ff);
			go2SelectTab(0);
		}

		setContentView(llmain);

	}

	/**
	 * The switch has to run before the list is rebound, since the getters change the shared
	 * ListView's divider height.
	 */
	private void go2SelectTab(int index) {
		switch (index) {
		case 0:
			data = getAbout();
			break;
		case 1:
			data = getContact();
			break;
		case 2:
			data = getHelp();
			break;
		case 3:
			data = getRule();
			break;
		}
		// Removing and re-adding keeps exactly one copy of the list as the child after the tab
		// bar; adding a view that already has a parent would throw.
		if (llmain.indexOfChild(contentLayouts) != -1)
			llmain.removeView(contentLayouts);
		// A new adapter per switch; it reports 0 rows until setItems gives it the tab's list.
		ListAdapter adapter = new ListAdapter(this);
		contentLayouts.setAdapter(adapter);
		contentLayouts.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		adapter.setItems(data);
		llmain.addView(contentLayouts);
	}

	private List<String> getAbout() {
		if (about == null) {
			about = new ArrayList<String>();
			about.add(getString(R.string.abouttext0));
			// The leading spaces indent these lines relative to the unindented ones around them.
			about.add("       " + getString(R.string.abouttext1));
			about.add(getString(R.string.abouttext2));
			about.add("       " + getString(R.string.abouttext3));
			about.add(getString(R.string.abouttext4));
			about.add(getString(R.string.abouttext5));
			about.add(getString(R.string.abouttext6));
			about.add(getString(R.string.abouttext7));
			about.add("       " + getString(R.string.abouttext8));
		}

		// Divider height is set on every call, not only the first, because the ListView is shared
		// and the contact tab sets it to 2.
		contentLayouts.setDividerHeight(0);
		isFocusable_ = false;
		return about;
	}

	private List<String> getContact() {
		if (contact == null) {
			contact = new ArrayList<String>();
			contact.add(getString(R.string.contacttext0));
			contact.add(getString(R.string.contacttext1));
		}
		// Only the contact tab shows 2-pixel dividers between its lines.
		contentLayouts.setDividerHeight(2);
		isFocusable_ = true;
		return contact;
	}

	private List<String> getRule() {
		if (rule == null) {
			rule = new ArrayList<String>();
			rule.add(getString(R.string.ruletext0));
			rule.add(getString(R.string.ruletext1));
			rule.add(getString(R.string.ruletext2));
			rule.add(getString(R.string.ruletext3));
			rule.add(getString(R.string.ruletext4));
			rule.add(getString(R.string.ruletext5));
			rule.add(getString(R.string.ruletext6));
			rule.add(getString(R.string.ruletext7));
			rule.add(getString(R.string.ruletext8));
			rule.add(getString(R.string.ruletext9));

			rule.add("       " + getString(R.string.ruletext10));
			rule.add(getString(R.string.ruletext11));
			rule.add("       " + getString(R.string.ruletext12));

			rule.add(getString(R.string.ruletext13));
			rule.add(getString(R.string.ruletext14));
			rule.add(getString(R.string.ruletext15));
			rule.add(getString(R.string.ruletext16));
			rule.add(getString(R.string.ruletext17));
		}
		contentLayouts.setDividerHeight(0);
		isFocusable_ = false;
		return rule;
	}

	private List<String> getHelp() {
		if (help == null) {
			help = new ArrayList<String>();
			help.add(getString(R.string.helptext0));
			help.add(getString(R.string.helptext1));
			help.add(getString(R.string.helptext2));
			help.add(getString(R.string.helptext3));
			help.add(getString(R.string.helptext4));
			help.add(getString(R.string.helptext5));
		}
		contentLayouts.setDividerHeight(0);
		isFocusable_ = false;
		return help;
	}

	class ListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<String> items_;

		public ListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public void setItems(List<String> items) {
			this.items_ = items;
			notifyDataSetChanged();
		}

		public int getCount() {
			// A null list gives 0 rows, so getView and getItem are not reached while items_ is
			// null.
			return items_ == null ? 0 : items_.size();
		}

		public Object getItem(int position) {
			return items_ == null ? null : items_.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView itemView;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row when the ListView supplies one; the ViewHolder kept in its tag
			// avoids repeating findViewById.
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.aboutitem, null);
				ViewHolder vh = new ViewHolder();
				vh.itemView = (TextView) v.findViewById(R.id.itemView);
				v.setTag(vh);
			}
			ViewHolder vh = (ViewHolder) v.getTag();

			String data = (String) getItem(position);

			vh.itemView.setText(data);
			// Applied on every bind, to new and recycled rows alike.
			v.setFocusable(false);
			return v;
		}
	}
}
