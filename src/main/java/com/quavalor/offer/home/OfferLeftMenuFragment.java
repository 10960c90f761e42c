/*
 * Shows a two-level province and city list and records the chosen city in the shared Location
 * singleton. On view creation it requests the top-level list. A group's cities are fetched only
 * when it is first expanded, then stored inside that group's JSON object under "child" so later
 * expansions reuse them. Both requests report to the same listener callbacks, which tell them
 * apart by comparing the finished task against the two stored task fields. Picking a city, or the
 * first group, writes its name and code to Location and broadcasts "intent_city_selected".
 */
package com.quavalor.offer.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.ViewInit;
import com.quavalor.base.util.location.Location;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.CityExplandableAdapter;
import com.next.intf.ITaskListener;
import com.next.net.SHCacheType;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.sweetdialog.SweetDialog;

import org.json.JSONArray;
import org.json.JSONException;

public class OfferLeftMenuFragment extends BaseFragment implements ITaskListener {
    @ViewInit(id = R.id.elv_city)
    private ExpandableListView mElvCity;

    private CityExplandableAdapter cityAdapter;

    /**
     * Top-level array from the province request, shared with the adapter; city arrays are inserted
     * into its objects in place, so the adapter sees them without being rebuilt.
     */
    private JSONArray cityArray;

    private SHPostTaskM proTask;
    private SHPostTaskM cityTask;

    /**
     * Index of the most recently expanded group; onTaskFinished uses it to decide which group
     * object receives the city list.
     */
    private int groupPosition;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Passing null removes the default expand indicator drawn beside each group.
        mElvCity.setGroupIndicator(null);
        setListeners();
        // Listeners are attached before the request starts, so they are in place when the adapter
        // arrives in onTaskFinished.
        requestCity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_city, container,
                false);
        return view;
    }

    private void requestCity() {
        SHDialog.ShowProgressDiaolg(getActivity(), null);
        proTask = new SHPostTaskM();
        proTask.setUrl("https://api.example/getarealistbytype");
        proTask.setChacheType(SHCacheType.PERSISTENT);
        proTask.getTaskArgs().put("TypeCode", "provincecategory");
        proTask.setListener(this);
        proTask.start();
    }

    /**
     * typeCode and name are the expanded group's CodeID and CodeValue; the response becomes that
     * group's children.
     */
    private void requestCityByCode(String typeCode, String name) {
        SHDialog.ShowProgressDiaolg(getActivity(), null);
        cityTask = new SHPostTaskM();
        cityTask.setUrl("https://api.example/getarealistbytype");
        cityTask.setChacheType(SHCacheType.PERSISTENT);
        cityTask.getTaskArgs().put("TypeCode", typeCode);
        cityTask.getTaskArgs().put("TypeName", name);
        cityTask.setListener(this);
        cityTask.start();
    }

    private void setListeners() {
        // Cities of a province are loaded lazily on first expansion
        mElvCity.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int pos) {
                // Saved before the request is sent, because the response callback has no other way
                // to know which group asked.
                groupPosition = pos;
                try {
                    // The fetch happens only while the group has no "child" key; once
                    // onTaskFinished stores the cities there, expanding the group again sends no
                    // request.
                    if (!cityArray.getJSONObject(pos).has("child")) {
                        requestCityByCode(cityArray.getJSONObject(pos)
                                .getString("CodeID"), cityArray.getJSONObject(pos)
                                .getString("CodeValue"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mElvCity.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                try {
                    // The city name comes from the child's CodeValue and the city code from its
                    // CodeID, both read from the "child" array attached after expansion.
                    Location.getInstance().setCity(
                            cityArray.getJSONObject(groupPosition)
                                    .optJSONArray("child")
                                    .optJSONObject(childPosition)
                                    .optString("CodeValue")
                    );
                    Location.getInstance().setCityCode(
                            cityArray.getJSONObject(groupPosition)
                                    .optJSONArray("child")
                                    .optJSONObject(childPosition)
                                    .optString("CodeID")
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Broadcast with no extras; receivers learn the selection by reading it back from
                // Location.
                Intent intent = new Intent();
                intent.setAction("intent_city_selected");
                getActivity().sendBroadcast(intent);
                // Returning false leaves the click unconsumed, so the list still applies its
                // default child-click handling.
                return false;
            }
        });

        // The first group is selectable by itself and is not expanded
        mElvCity.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                boolean result = false;
                // Group 0 acts as a directly selectable entry: its own CodeValue and CodeID become
                // the city and the click is consumed (true), so it never expands. Any other group
                // returns false, so the list expands it, which fires onGroupExpand and the lazy
                // city request.
                if (groupPosition == 0) {
                    try {
                        Location.getInstance().setCity(
                                cityArray.getJSONObject(groupPosition)
                                        .optString("CodeValue")
                        );
                        Location.getInstance().setCityCode(
                                cityArray.getJSONObject(groupPosition)
                                        .optString("CodeID")
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    intent.setAction("intent_city_selected");
                    getActivity().sendBroadcast(intent);

                    result = true;
                } else {
                    result = false;
                }

                return result;
            }
        });
    }

    @Override
    public void onTaskFinished(SHTask task) throws Exception {
        SHDialog.dismissProgressDiaolg();

        // Both tasks share this callback, so the finished task is matched by reference against the
        // two stored fields.
        if (task == proTask) {
            cityArray = (JSONArray) task.getResult();
            // The adapter is created only from the province result; city results then change its
            // data in place.
            cityAdapter = new CityExplandableAdapter(getActivity(), cityArray);
            mElvCity.setAdapter(cityAdapter);

        }else if(task == cityTask){
            JSONArray subArray = (JSONArray) task.getResult();
            // Adds the city array to the group object the adapter already holds;
            // notifyDataSetChanged makes the list redraw with the new children.
            cityArray.getJSONObject(groupPosition).put("child", subArray);
            cityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTaskFailed(SHTask task) {
        // Closes the progress dialog from either request, then shows the server's message for the
        // failed task.
        SHDialog.dismissProgressDiaolg();
        SweetDialog mSweetDialog = new SweetDialog(getActivity(), 1);
        mSweetDialog.setTitleText("提示")
                .setContentText(task.getRespInfo().getMessage())
                .show();
    }

    @Override
    public void onTaskUpdateProgress(SHTask task, int cur, int total) {

    }

    @Override
    public void onTaskTry(SHTask task) {

    }
}
