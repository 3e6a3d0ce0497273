/*
 * Generic expandable-list adapter over a group list and a parallel list of child lists, where
 * children.get(i) holds the children of groups.get(i). The framework callbacks resolve counts and
 * items by position. Group and child views are delegated to the subclass through getAGroupView and
 * getAChildView. Ids are plain positions.
 */
package com.elveza.android.finance.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 可展开列表的适配器：保存给它的组表与子表（调用方改了表再 notifyDataSetChanged），组与子的视图由子类给出。
 * Context 实现 GroupExpandedListener 时，组的展开状态以它为准
 */
public abstract class EAdapter<G, C> extends BaseExpandableListAdapter {

	/**
	 * Implemented by the hosting Context so that it, rather than the list, decides which groups
	 * are drawn as expanded.
	 */
	public interface GroupExpandedListener {
		boolean isGroupExpanded(int groupPosition);
	}

	protected Context context;
	protected List<G> groups;
	protected List<? extends List<C>> children;
	private GroupExpandedListener listener;

	public EAdapter(Context context, List<G> groups, List<? extends List<C>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		// The listener is only looked up here, so a Context cannot become the listener after
		// construction.
		if (context instanceof GroupExpandedListener) {
			listener = (GroupExpandedListener) context;
		}
	}

	public abstract View getAGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

	public abstract View getAChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent);

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// children must hold at least as many lists as groups holds entries, or this throws
		// IndexOutOfBoundsException.
		return children.get(groupPosition).size();
	}

	@Override
	public G getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public C getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are positions, and child ids repeat across groups. hasStableIds returns false, so the
	 * list does not rely on ids surviving a data change.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (listener != null) {
			// The framework's flag is replaced by the host's answer, so the group view follows the
			// host's state even when the two disagree.
			isExpanded = listener.isGroupExpanded(groupPosition);
		}
		return getAGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return getAChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
