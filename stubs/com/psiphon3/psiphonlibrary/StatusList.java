package com.psiphon3.psiphonlibrary;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tunnel library's status log: the entries that MyLog.v adds, and the manager
 * that shows them in a list view.
 */
public class StatusList {
    private static final List<Object[]> s_entries = new ArrayList<Object[]>();
    private static StatusListViewManager s_viewManager;

    static synchronized void addStatusEntry(int stringResID, Object[] formatArgs) {
        Object[] entry = {stringResID, formatArgs};
        s_entries.add(entry);
        if (s_viewManager != null) {
            s_viewManager.show(entry);
        }
    }

    public static class StatusListViewManager {
        private final ListView m_listView;
        private final ArrayAdapter<String> m_adapter;

        public StatusListViewManager(ListView listView) {
            m_listView = listView;
            m_adapter = new ArrayAdapter<String>(listView.getContext(), android.R.layout.simple_list_item_1);
            listView.setAdapter(m_adapter);
            synchronized (StatusList.class) {
                for (Object[] entry : s_entries) {
                    show(entry);
                }
                s_viewManager = this;
            }
        }

        void show(Object[] entry) {
            m_adapter.add(m_listView.getContext().getString((Integer) entry[0], (Object[]) entry[1]));
        }

        public void clearLogsHistory() {
            synchronized (StatusList.class) {
                s_entries.clear();
                m_adapter.clear();
            }
        }
    }
}
