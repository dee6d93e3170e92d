/*
 * Keeps alarm log entries in an in-memory list and draws each one as a list row showing camera
 * name, content and creation time. Callers fill the list with addAlarmLog or empty it with
 * clearAllAlarmLog. Neither method calls notifyDataSetChanged, so a list already on screen redraws
 * only when the caller asks it to.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.bean.AlarmLogBean;
import object.vivt.client.R;

public class AlarmLogAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<AlarmLogBean> list = new ArrayList<AlarmLogBean>();

	public AlarmLogAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addAlarmLog(AlarmLogBean bean) {
		list.add(bean);
	}

	public void clearAllAlarmLog() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list is cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; all three text fields are overwritten below, so no
		// text from an earlier entry remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.alarmlog_item, parent, false);
		}
		AlarmLogBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.alarm_camname)).setText(bean.getCamName());
		((TextView) convertView.findViewById(R.id.alarm_content)).setText(bean.getContent());
		((TextView) convertView.findViewById(R.id.alarm_time)).setText(bean.getCreatetime());
		return convertView;
	}
}
