/*
 * Turns a list of Help objects into rows of the help list, each row showing the entry's name. A
 * tap on a name is routed back through the HelpdetailManager callback that the owning screen
 * installs with setHelpDetailmanager, so what opening an entry means is decided by that screen,
 * not here.
 */
package com.ixvetro.app.questions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetro.app.R;
import com.ixvetro.app.pojo.Help;

import java.util.List;

public class HelpListAdapter extends BaseAdapter implements OnClickListener {

	private List<Help> helps;
	private Context context;
	private HelpdetailManager  helpDetailmanager;
	public HelpListAdapter(List<Help> helps,Context context) {
		System.out.println("helps:"+"longding...");
		this.helps = helps;
		this.context = context;
	}

	@Override
	public int getCount() {
		return helps.size();
	}

	@Override
	public Object getItem(int position) {
		return helps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.help_item, null);
		}

		Help help = helps.get(position);

		TextView helpName = (TextView)convertView.findViewById(R.id.help_item_name);
		helpName.setText(help.getName());
		// The Help is stored as the name view's tag so onClick can recover which entry was tapped.
		// Because rows are recycled, text, tag and listener are reset on every call, not only when
		// a row is first inflated.
		helpName.setTag(help);
		helpName.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag set in getView identifies the tapped entry; the callback has to be installed
		// before the first click arrives.
		Help helps=(Help)v.getTag();
		System.out.println(helps.getId());
		helpDetailmanager.Helpdetail(helps);
	}

	/**
	 * Only swaps the list reference; the caller must then notify the adapter, as
	 * Question.updateListView does with notifyDataSetInvalidated.
	 */
	public void setHelps(List<Help> helps) {
		this.helps = helps;
	}
	public HelpdetailManager getHelpDetailmanager() {
		return helpDetailmanager;
	}

	public void setHelpDetailmanager(HelpdetailManager helpDetailmanager) {
		this.helpDetailmanager = helpDetailmanager;
	}


	public interface HelpdetailManager{

		public void Helpdetail(Help help);
	}
}
