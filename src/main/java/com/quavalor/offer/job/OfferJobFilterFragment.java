/*
 * Builds a filter menu as an expandable list of five groups and records at most one chosen option
 * per group. Each group starts with only its name, code and a default select text. Its options are
 * fetched over the network the first time it is expanded, and the reply is stored under that
 * group's "child" key. Tapping an option toggles it in the map keyed by group code. The confirm
 * button closes the menu and hands that map to the static IConfirm listener.
 */
package com.quavalor.offer.job;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.quavalor.base.BaseFragment;
import com.quavalor.base.util.ViewInit;
import com.quavalor.offer.R;
import com.quavalor.offer.adapter.FilterExplandableAdapter;
import com.next.intf.ITaskListener;
import com.next.net.SHCacheType;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.sweetdialog.SweetDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferJobFilterFragment extends BaseFragment implements ITaskListener{
	public final String TAG="OfferJobFilterFragment";
    @ViewInit(id = R.id.elv_right)private ExpandableListView mElvRight;
    @ViewInit(id = R.id.btn_confirm,onClick="onClick")private Button mBtnConfirm;
    private FilterExplandableAdapter adapter;
    
    /**
     * groupname and groupcode are read by the same index, and that index is also the group's
     * position in the list.
     */
    private String[] groupname={"工作年限","学历要求","薪资范围","公司规模","公司性质"};
    public static String[] groupcode={"WorkExperenceCategory","EducationExperenceCategory","SalaryCategory","CompanyScopeCategory","CompanyNatureCategory"};
    
    private JSONArray jsonArray;
    /**
     * Holds the most recently expanded group; onTaskFinished attaches each reply to whatever index
     * this holds when the task finishes.
     */
    private int groupPostion;
    
    /**
     * Maps a group code to a JSON string with "code" and "value". The same map is given to the
     * adapter and to onConfirm, so changes here are visible to both.
     */
    private HashMap<String, String> map=new HashMap<String, String>();
    private HashMap<String, String> map_new=new HashMap<String, String>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.menu_right, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        mElvRight.setGroupIndicator(null);
        initJsonArray();
        setListeners();
    }
    private void initJsonArray(){
    	// A view made again keeps the groups built before and takes the same adapter.
    	if(adapter!=null){
    		mElvRight.setAdapter(adapter);
    		return;
    	}
    	if(jsonArray==null){
    		jsonArray=new JSONArray();
    	}
    	
    	// Each group object gets "groupname", "groupcode" and "select"; its "child" options are
    	// added later by onTaskFinished.
    	JSONObject json=new JSONObject();
    	try {
			json.put("groupname", groupname[0]);
			json.put("groupcode", groupcode[0]);
			json.put("select", "不限");
			jsonArray.put(json);
			
			JSONObject json1=new JSONObject();
			json1.put("groupname", groupname[1]);
			json1.put("groupcode", groupcode[1]);
			json1.put("select", "不限");
			jsonArray.put(json1);
			
			JSONObject json2=new JSONObject();
			json2.put("groupname", groupname[2]);
			json2.put("groupcode", groupcode[2]);
			json2.put("select", "不限");
			jsonArray.put(json2);
			
			JSONObject json3=new JSONObject();
			json3.put("groupname", groupname[3]);
			json3.put("groupcode", groupcode[3]);
			json3.put("select", "不限");
			jsonArray.put(json3);
			
			JSONObject json4=new JSONObject();
			json4.put("groupname", groupname[4]);
			json4.put("groupcode", groupcode[4]);
			json4.put("select", "不限");
			jsonArray.put(json4);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	if(adapter==null){
    		adapter=new FilterExplandableAdapter(getActivity(), jsonArray, map);
    		mElvRight.setAdapter(adapter);
    	}
    }
    
    private void setListeners(){
    	// The groups are expanded by the user, so groupPostion is set here before any request goes
    	// out.
    	mElvRight.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int arg0) {
				groupPostion=arg0;
				try {
					// A group without "child" has not loaded yet. A failed request adds nothing,
					// so expanding the group again retries.
					if(!jsonArray.getJSONObject(arg0).has("child")){//未加载过子分类
						requestChild(jsonArray.getJSONObject(arg0).getString("groupcode"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
    	
    	mElvRight.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
    		
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition,
					int childPosition, long arg4) {
				try {
					// The tapped option is toggled. For example, if group 0 holds code "3" and the
					// tapped child's CodeID is "3", the entry is removed. Any other CodeID
					// replaces it, so each group keeps at most one choice.
					if(map.containsKey(groupcode[groupPosition])){
						if(new JSONObject(map.get(groupcode[groupPosition])).getString("code").equals(jsonArray.getJSONObject(groupPosition).getJSONArray("child").getJSONObject(childPosition).getString("CodeID"))){
							map.remove(groupcode[groupPosition]);
		    			}else{
		    				JSONObject json=new JSONObject();
			    			json.put("code", jsonArray.getJSONObject(groupPosition).getJSONArray("child").getJSONObject(childPosition).getString("CodeID"));
			    			json.put("value", jsonArray.getJSONObject(groupPosition).getJSONArray("child").getJSONObject(childPosition).getString("CodeValue"));
			    			map.put(groupcode[groupPosition], json.toString());
		    			}
		    		}else{
		    			JSONObject json=new JSONObject();
		    			json.put("code", jsonArray.getJSONObject(groupPosition).getJSONArray("child").getJSONObject(childPosition).getString("CodeID"));
		    			json.put("value", jsonArray.getJSONObject(groupPosition).getJSONArray("child").getJSONObject(childPosition).getString("CodeValue"));
		    			map.put(groupcode[groupPosition], json.toString());
		    		}
		    			
		    		// The adapter reads the shared map, so a refresh is enough to show the new
		    		// selection.
		    		adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returning false leaves the click unconsumed, so the list's own handling still
				// runs.
				return false;
			}
		});
    	
    	
    }
    private void onClick(View v){
    	switch(v.getId()){
    	  case R.id.btn_confirm:
    		  // The static iConfirm must be assigned before confirm is tapped, since it is called
    		  // directly.
    		  OfferJobFragment.CloseRightMenu();
    		  iConfirm.onConfirm(map);
    		 break;
    		 
    	}
    }
    
    /**
     * Being static, one listener is shared by every instance of this fragment.
     */
    public static IConfirm iConfirm;
    public interface IConfirm{
    	void onConfirm(HashMap map);
    }
    
    /**
     * Shows a progress dialog, then posts the group code as "cate". The reply is cached
     * persistently and comes back through this fragment's ITaskListener methods.
     */
    private void requestChild(String cate){
    	SHDialog.ShowProgressDiaolg(getActivity(), null);
    	SHPostTaskM post=new SHPostTaskM();
    	post.setUrl("https://mobile.jobs.example/getcodeitembycate");
    	post.setChacheType(SHCacheType.PERSISTENT);
    	post.getTaskArgs().put("cate",cate);
    	post.setListener(this);
    	post.start();
    }

	@Override
	public void onTaskTry(SHTask task) {}

	@Override
	public void onTaskUpdateProgress(SHTask task, int progress, int maxProgress) {}

	@Override
	public void onTaskFinished(SHTask task) throws Exception {
		SHDialog.dismissProgressDiaolg();
		Log.i("result", task.getResult().toString());
		
		// The reply is taken as an array of options. onChildClick reads "CodeID" and "CodeValue"
		// from each one.
		JSONArray ja=(JSONArray) task.getResult();
		jsonArray.getJSONObject(groupPostion).put("child", ja);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTaskFailed(SHTask task) {
		// The dialog is dismissed on failure as well, and the task's message is shown in an alert.
		SHDialog.dismissProgressDiaolg();
		new SweetDialog(getActivity(), 1).setTitleText("提示").setContentText(task.getRespInfo().getMessage()).show();
	}
}
