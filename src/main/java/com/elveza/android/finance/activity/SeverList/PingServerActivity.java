/*
 * Lists the configured financial and news server addresses in two expandable groups, measures each
 * with a Pinger and lets the user pick the active server of each group. onCreate fills listData
 * with one single-entry map per address (value 0) on a background thread. A message to mUIHandler
 * then splits listData into the two child lists, expands the groups and starts pinging both lists.
 * Each pingOver callback only redraws, and tapping a child row writes its address into the
 * matching MyApp global. Every map in these lists holds exactly one key, the address, with its
 * latency as the value.
 */
package com.elveza.android.finance.activity.SeverList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.ui.EAdapter;
import com.elveza.android.finance.ui.EListView;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleSeverList;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PingServerActivity extends RequestBaseActivity implements
		EAdapter.GroupExpandedListener, Pinger.PingCallback, TitleSeverList {
	/**
	 * Set of every configured address; as a HashSet it drops duplicates across the lists and has
	 * no fixed order, so row order comes from deivideListData, not from here.
	 */
	private Set<String> ips = new HashSet<String>();
	private EListView listView;
	/**
	 * Written by the background thread in onCreate and read by deivideListData; each element maps
	 * one address to its latency, starting at 0.
	 */
	private List<Map<String, Float>> listData = new ArrayList<Map<String, Float>>();
	private ArrayList<String> mGroup = new ArrayList<String>();
	/**
	 * Index 0 holds the financial list and index 1 the news list, matching the titles in mGroup;
	 * the same list objects are referenced by currentServerList and infoServerList.
	 */
	private ArrayList<ArrayList<Map<String, Float>>> mChildren = new ArrayList<ArrayList<Map<String, Float>>>();
	Pinger mp;
	private EAdapter<String, Map<String, Float>> mAdapter;
	GTitleBar gtb;
	ArrayList<Map<String, Float>> currentServerList;
	ArrayList<Map<String, Float>> infoServerList;

	/**
	 * Each is merged in argument order, so the test addresses sit last; both serve as membership
	 * lists for the two groups.
	 */
	String[] mCurrentList = mergeArrays(MyApp.FINANCE_SVR_DX_URLS,
			MyApp.FINANCE_SVR_WT_URLS, MyApp.FINANCE_SVR_TEST_URLS);
	String[] mInfoServerList = mergeArrays(MyApp.NEWS_SVR_DX_URLS,
			MyApp.NEWS_SVR_WT_URLS, MyApp.NEWS_SVR_TEST_URLS);

	@Override
	public boolean isGroupExpanded(int groupPosition) {
		return listView.isGroupExpanded(groupPosition);
	}

	/**
	 * what 0 (sent after loading or a refresh) rebuilds the groups and starts pinging; what -1
	 * (from pingOver) only redraws with the current values.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != -1) {
				deivideListData();
				mAdapter.notifyDataSetChanged();
				// Clicks groups from last to first so that expanding one group does not shift the
				// flat position of a group still to be clicked; while all are collapsed, flat
				// position i is group i.
				for (int i = mAdapter.getGroupCount() - 1; i >= 0; i--) {
					listView.performItemClick(listView.getChildAt(i), i, i);
				}
				mp.getPingAll(currentServerList, PingServerActivity.this);
				mp.getPingAll(infoServerList, PingServerActivity.this);
			}else{
				mAdapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Rebuilds mGroup and mChildren from listData, copying each map so the child lists hold their
	 * own entries; an address that matches both lists appears in both groups.
	 */
	private void deivideListData() {
		mGroup.clear();
		mGroup.add("理财服务器");
		mGroup.add("资讯服务器");
		this.currentServerList = new ArrayList<Map<String, Float>>();
		ArrayList<Map<String, Float>> tempList = new ArrayList<Map<String, Float>>();

		ArrayList<Map<String, Float>> tempList2 = new ArrayList<Map<String, Float>>();
		this.infoServerList = new ArrayList<Map<String, Float>>();

		for (Map<String, Float> map : listData) {
			Map<String,Float> newMap;
			// Non-test financial addresses go straight into the list; test ones are held in
			// tempList and appended at the end, so they show last.
			if (isIncluded(map, mCurrentList)) {
					String url = (String) map.keySet().toArray()[0];
					String num = map.values().toArray()[0].toString();
					newMap = new HashMap<String, Float>();
					newMap.put(url, Float.parseFloat(num));
					if (!isIncluded(map, MyApp.FINANCE_SVR_TEST_URLS)) {
						currentServerList.add(newMap);
						
					} else {
						tempList.add(newMap);
					}
			}
			
			if (isIncluded(map, mInfoServerList)) {
				String url = (String) map.keySet().toArray()[0];
				String num = map.values().toArray()[0].toString();
				newMap = new HashMap<String, Float>();
				newMap.put(url, Float.parseFloat(num));
				if (!isIncluded(newMap, MyApp.NEWS_SVR_TEST_URLS)) {
					infoServerList.add(newMap);
					
				} else {
					tempList2.add(newMap);
				}
			}
			
		}
		// Appending the held test entries here keeps them after all other servers in each group.
		currentServerList.addAll(tempList);
		infoServerList.addAll(tempList2);
		
		mChildren.clear();
		mChildren.add(currentServerList);
		mChildren.add(infoServerList);

		// Set anew on every rebuild, replacing the previous listener.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// The tag is the ViewHolder set by getAChildView; holder.url is the full key, port
				// included, not the trimmed text shown.
				ViewHolder v = (ViewHolder) view.getTag();
				if (v != null) {
					if (groupPosition == 0)
						MyApp.HTTP_URL_LICAI = v.url;
					else if (groupPosition == 1)
						MyApp.HTTP_NEW_INFO = v.url;
					PingServerActivity.this.mAdapter.notifyDataSetChanged();
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	/**
	 * Substring match: true when any entry of the merged arrays contains the map's only key, e.g.
	 * key "host" matches the entry "host:8080".
	 */
	private boolean isIncluded(Map<String, Float> map, String[]... strings) {
		for (String string : mergeArrays(strings)) {
			if (string.contains((String) map.keySet().toArray()[0])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the arrays end to end into one new array; e.g. lengths 2, 3 and 1 give a 6-element
	 * array with the third array's element at index 5.
	 */
	private String[] mergeArrays(String[]... strings) {
		String[] ret;
		if (strings.length == 0) {
			ret = strings[0];
			return ret;
		}

		int count = strings.length;

		int[] lengths = new int[count];
		int i = 0;
		for (String[] temp : strings) {
			lengths[i++] = temp.length;
		}
		int totalLength = 0;
		for (int temp : lengths) {
			totalLength += temp;
		}
		ret = new String[totalLength];
		i = 0;
		int current = 0;
		// current is the write offset, advanced by each array's length.
		for (String[] temp : strings) {
			System.arraycopy(temp, 0, ret, current, lengths[i]);
			current += lengths[i];
			i++;
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ping_server_list);
		listView = (EListView) findViewById(R.id.list);

		gtb = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitle(gtb, TitleFactory.TITLE_TYPE_SEVERLIST, this);

		initIPs();

		// Built before the adapter because the handler's first message calls mp.getPingAll;
		// onResume replaces it when the activity resumes.
		mp = new Pinger(3, 1);

		setAdapter();
		listView.setAdapter(mAdapter);
		// Only listData is built off the UI thread; all view work waits for the message sent when
		// the loop ends.
		new Thread() {
			@Override
			public void run() {
				for (String ip : ips) {
					Map<String, Float> map = new HashMap<String, Float>();
					map.put(ip, 0f);
					listData.add(map);
				}
				mUIHandler.sendEmptyMessage(0);
			}
		}.start();

	}

	@Override
	public void onPause() {

		super.onPause();
		// Stops the current pinger; onResume creates a fresh one.
		mp.destroy();

	}

	@Override
	protected void onResume() {

		super.onResume();
		mp = new Pinger(3, 5);

	}

	private void initIPs() {
		ips.addAll(getIps(MyApp.FINANCE_SVR_DX_URLS));
		ips.addAll(getIps(MyApp.FINANCE_SVR_WT_URLS));
		ips.addAll(getIps(MyApp.FINANCE_SVR_TEST_URLS));
		ips.addAll(getIps(MyApp.NEWS_SVR_DX_URLS));
		ips.addAll(getIps(MyApp.NEWS_SVR_WT_URLS));
		ips.addAll(getIps(MyApp.NEWS_SVR_TEST_URLS));
	}

	/**
	 * Keeps the text before the first colon, so "host:8080" shows as "host"; strings without a
	 * colon pass through unchanged.
	 */
	private String getIp(String ip) {
		if (ip.indexOf(":") != -1) {
			return ip.split(":")[0];
		}
		return ip;
	}

	/**
	 * Copies the array into a new list so it can be added to the set.
	 */
	private List<String> getIps(String[] ips) {

		List<String> results = new ArrayList<String>();
		for (String ip : ips) {
			results.add(ip);
		}
		return results;
	}

	/**
	 * Adapter over the flat listData, one row with address and value per entry; getItem and
	 * getItemId return fixed placeholders.
	 */
	class PingServerBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Float> map = listData.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = new LinearLayout(PingServerActivity.this);
				holder = new ViewHolder();
				holder.urlTextView = new TextView(PingServerActivity.this);
				holder.timeTextView = new TextView(PingServerActivity.this);
				holder.timeTextView.setGravity(Gravity.RIGHT);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
						1);
				((LinearLayout) convertView).addView(holder.urlTextView, params);
				((LinearLayout) convertView).addView(holder.timeTextView, params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = (String) map.keySet().toArray()[0];
			String num = (String) map.values().toArray()[0].toString();

			holder.urlTextView.setText(url);
			holder.timeTextView.setText(num);
			return convertView;
		}

	}

	/**
	 * Caches a row's text views; url keeps the row's full address for the child click listener,
	 * and group records the group the row was last bound to.
	 */
	class ViewHolder {
		public TextView urlTextView;
		public TextView timeTextView;
		String url;
		int group = -1;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
	}

	@Override
	public void pingOver(Map<String, ?> ip) {
		// The argument is not read; the handler redraws every row from the shared maps.
		mUIHandler.sendEmptyMessage(-1);
	}

	/**
	 * Refresh: swaps in a new pinger, rebuilds the groups and a fresh adapter, then sends what 0,
	 * which rebuilds again, re-expands the groups and pings both lists anew.
	 */
	@Override
	public void onRightButtonClick() {
		mp.destroy();
		mp = new Pinger(3, 5);
		deivideListData();
		
		setAdapter();
		listView.setAdapter(mAdapter);

		mUIHandler.sendEmptyMessage(0);
	}

	/**
	 * The view methods read the fields mGroup and mChildren directly, so the in-place changes from
	 * deivideListData show after notifyDataSetChanged.
	 */
	private void setAdapter() {
		mAdapter = new EAdapter<String, Map<String, Float>>(
				PingServerActivity.this, mGroup, mChildren) {
			@Override
			public View getAGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				TextView view;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.ping_server_group_item, parent, false);
					view = (TextView) convertView
							.findViewById(R.id.ping_server_group_item_text);
					convertView.setTag(view);
				} else {
					view = (TextView) convertView.getTag();
				}

				// The "+" prefix is added to every group title, whether expanded or not.
				view.setText("+" + mGroup.get(groupPosition));
				return convertView;
			}

			@Override
			public View getAChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView,
					ViewGroup parent) {
				Map<String, Float> map = mChildren.get(groupPosition).get(
						childPosition);
				ViewHolder holder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.ping_server_children_item, null);
					holder = new ViewHolder();
					holder.urlTextView = (TextView) convertView.findViewById(R.id.ping_server_children_item_server);
					holder.timeTextView = (TextView) convertView.findViewById(R.id.ping_server_children_item_ping);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String url = (String) map.keySet().toArray()[0];
				String server = "";
				String net = "";
				// Network label from list membership: an address in both the DX and WT lists gets
				// the combined label, one in just one list gets that list's label, and one in
				// neither (a test address) gets the test label.
				boolean isDX = false, isWT = false;
				if (groupPosition == 0) {
					if (isIncluded(map,MyApp.FINANCE_SVR_DX_URLS)) {
						isDX = true;
					}
					if (isIncluded(map, MyApp.FINANCE_SVR_WT_URLS)) {
						isWT = true;
					}
					if (isDX && isWT) {
						net = "电&网:";
					} else if (!isDX && isWT) {
						net = "网:";
					} else if (isDX && !isWT) {
						net = "电:";
					} else if (!isDX && !isWT) {
						net = "测:";
					}
					// Marks the row whose full address equals the currently selected financial
					// server.
					if (url.equals(MyApp.HTTP_URL_LICAI)) {
						server = "(当前)";
					}
				} else if (groupPosition == 1) {
					if (url.equals(MyApp.HTTP_NEW_INFO)) {
						server = "(当前)";
					}
					
					if (isIncluded(map,MyApp.NEWS_SVR_DX_URLS)) {
						isDX = true;
					}
					if (isIncluded(map, MyApp.NEWS_SVR_WT_URLS)) {
						isWT = true;
					}
					if (isDX && isWT) {
						net = "电&网:";
					} else if (!isDX && isWT) {
						net = "网:";
					} else if (isDX && !isWT) {
						net = "电:";
					} else if (!isDX && !isWT) {
						net = "测:";
					}
					if (url.equals(MyApp.HTTP_NEW_INFO)) {
						server = "(当前)";
					}
					
				}

				 // Only the displayed text is trimmed; holder.url below keeps the full key.
				 url = getIp(url);
				String ping = (String) map.values().toArray()[0].toString();

				holder.urlTextView.setText(net + url + server);
				// The initial value 0 prints as "0.0" and shows the in-progress text;
				// Float.MAX_VALUE prints as "3.4028235E38" and shows the failure text; any other
				// value is shown with "ms".
				if (ping == null || ping.equals("0.0")) {
					ping = "测试中";
				} else if (ping.equals("3.4028235E38")) {
					ping = "失败";
				} else {
					ping = ping + "ms";
				}
				holder.timeTextView.setText(ping);

				holder.group = groupPosition;
				holder.url = (String) map.keySet().toArray()[0];
				return convertView;
			}
		};
	}
}
