/*
 * Builds five missions from JSON with Gson and gives them to HomeAdapter1. It then binds every
 * position into a fresh view holder and reads back the title, the group header and whether the red
 * dot shows. The expected lists show the order the adapter produces: group 1 items with a dot
 * first, under the newest-messages header, then the read group 1 item. Group 2 follows under the
 * this-week header, with its read item last.
 */
package com.valvivo.ieepparent.business_modules.home.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvivo.ieepparent.R;
import com.valvivo.ieepparent.business_modules.home.entity.Mission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeAdapter1Test {

    @Test
    public void readMissionsGoLastAndTheWeeksMissionsFollowUnderTheirHeader() throws Exception {
        Gson gson = new Gson();
        List<Mission> missions = new ArrayList<>();
        for (String json : new String[]{"{title:'read',mission_type:'1',mission_group:'1',reddot:0}",
                "{title:'week',mission_type:'2',mission_group:'2',reddot:1}",
                "{title:'new',mission_type:'3',mission_group:'1',reddot:1}",
                "{title:'readweek',mission_type:'5',mission_group:'2',reddot:0}",
                "{title:'group',mission_type:'6',mission_group:'1',reddot:1,array_missions:[{reddot:0},{reddot:0}]}"}) {
            // The replace puts the same contents and key_word values in front of title in every
            // literal; Gson's lenient parsing accepts the unquoted keys and single quotes.
            missions.add(gson.fromJson(json.replace("{title", "{contents:'c',key_word:'k',title"), Mission.class));
        }
        Context context = RuntimeEnvironment.getApplication();
        HomeAdapter1 adapter = new HomeAdapter1(context, missions);
        // Everything asserted below is read after this refresh call, so it reflects the order the
        // adapter holds after it.
        adapter.notifyDataSetChangedOverride();

        List<String> titles = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        List<Integer> dots = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a new holder under a throwaway FrameLayout, so nothing bound for
            // one row can show up in the next.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.tv_home_item_name)).getText().toString());
            // A header text is recorded only when the group layout is visible; otherwise an empty
            // string marks a row that does not begin a group.
            boolean header = holder.itemView.findViewById(R.id.llayout_home_group).getVisibility() == View.VISIBLE;
            headers.add(header ? ((TextView) holder.itemView.findViewById(R.id.tv_home_group)).getText().toString() : "");
            dots.add(holder.itemView.findViewById(R.id.tv_home_item_num).getVisibility());
        }
        // "new" and "group" both have reddot 1 in group 1 and come before "read" (reddot 0); the
        // group 2 items follow the same pattern: "week" (reddot 1) before "readweek" (reddot 0).
        assertEquals(Arrays.asList("new", "group", "read", "week", "readweek"), titles);
        assertEquals(Arrays.asList("最新消息", "", "", "本周待办", ""), headers);
        // "group" has reddot 1 yet its dot is hidden, matching its two sub-missions, both of which
        // have reddot 0.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE), dots);
    }
}
