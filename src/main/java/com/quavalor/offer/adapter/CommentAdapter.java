/*
 * Feeds an ExpandableListView with a two-level comment thread kept in a JSONArray. Each group is a
 * top-level comment object, and the objects in its "ChildComments" array are its children. Group
 * and child rows share one alternating background keyed on the group index, show "我" in place of
 * the current user's own name, and expand emoji codes in the body through FaceConversionUtil. A
 * delete link appears only when the id from UserInfoManager matches the thread's "VSUserId" or the
 * comment's author. Clicking it posts the "CommentId" to a remote endpoint under a progress dialog
 * and, on success, edits jsonArray and calls notifyDataSetChanged.
 */
package com.quavalor.offer.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalor.base.util.CommonUtil;
import com.quavalor.base.util.FaceConversionUtil;
import com.quavalor.base.util.ImageLoaderUtil;
import com.quavalor.base.util.UserInfoManager;
import com.quavalor.offer.R;
import com.next.intf.ITaskListener;
import com.next.net.SHPostTaskM;
import com.next.net.SHTask;
import com.sky.widget.SHDialog;
import com.sky.widget.SHToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseExpandableListAdapter {
    
    /**
     * Starts empty, so getGroupCount returns 0 until setData supplies an array.
     */
    private JSONArray jsonArray = new JSONArray();
    private Context context;
    private boolean isMe;
    
    /**
     * Host callback, invoked only after a reply (child) deletion succeeds, before the local array
     * is edited; the group deletion path does not call it.
     */
    OnDeleteFinish onDeleteFinish;
    
    public CommentAdapter(Context context, OnDeleteFinish onDeleteFinish) {
        this.context = context;
        this.onDeleteFinish = onDeleteFinish;
    }
    
    public void setMe(boolean isMe) {
        this.isMe = isMe;
    }
    
    /**
     * Replaces the backing array by reference without notifying; the list redraws only after
     * notifyDataSetChanged is called.
     */
    public void setData(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }
    
    public interface OnDeleteFinish {
        public void onDeleteFinish();
    }
    
    /**
     * Rows are bound straight from jsonArray by position, so item and id lookups return null and
     * 0; hasStableIds returns false to match.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }
    
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }
    
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // Reuses the holder stored in the view's tag, so recycled rows skip the findViewById
        // lookups.
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_comment_child, null);
            holder = new ChildViewHolder();
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_nickname);
            holder.tvDelete = (TextView) convertView
                    .findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Children use their group's index for the shade, so a whole thread shares one colour:
        // group 0 and its replies are white, group 1 and its replies gray, group 2 white again.
        if (groupPosition % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.color_white));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.color_gray_offer2));
        }
        try {
            JSONArray childArray = jsonArray.getJSONObject(groupPosition)
                    .getJSONArray("ChildComments");
            final JSONObject childJson = childArray
                    .getJSONObject(childPosition);
            // The delete link shows when the current user either owns the thread the reply sits
            // under ("VSUserId" of the parent group) or wrote the reply itself; both branches set
            // visibility because a recycled row may carry the other state.
            if (jsonArray.getJSONObject(groupPosition).getString("VSUserId")
                    .equals(UserInfoManager.getInstance().getNewId())
                    || childJson.getString("UserId").equals(
                            UserInfoManager.getInstance().getNewId())) {
                holder.tvDelete.setVisibility(View.VISIBLE);
                holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The progress dialog is dismissed in both onTaskFinished and
                        // onTaskFailed, so it closes whichever way the request ends.
                        SHDialog.ShowProgressDiaolg(context, "正在删除...");
                        SHPostTaskM deleteTask = new SHPostTaskM();
                        deleteTask.setUrl("https://mobile.jobapp.example/DeleteVideoShowComment");
                        deleteTask.setListener(new ITaskListener() {
                            
                            @Override
                            public void onTaskUpdateProgress(SHTask task,
                                    int amount, int total) {
                            }
                            
                            @Override
                            public void onTaskTry(SHTask task) {
                            }
                            
                            // On success the reply is removed from its group's "ChildComments"
                            // through CommonUtil.removeJSONArray, and the result is put back into
                            // the group object; because getJSONObject returns the object held in
                            // jsonArray, that put changes the adapter's data directly before the
                            // redraw.
                            @Override
                            public void onTaskFinished(SHTask task)
                                    throws Exception {
                                SHDialog.dismissProgressDiaolg();
                                onDeleteFinish.onDeleteFinish();
                                SHToast.showToast(context, "删除成功", 1000);
                                JSONArray tempArray = new JSONArray();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    if (i == groupPosition) {
                                        JSONArray childArr = json
                                                .getJSONArray("ChildComments");
                                        childArr = CommonUtil.removeJSONArray(
                                                childArr, childPosition);
                                        json.put("ChildComments", childArr);
                                        tempArray.put(json);
                                    } else {
                                        tempArray.put(json);
                                    }
                                }
                                notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onTaskFailed(SHTask task) {
                                SHDialog.dismissProgressDiaolg();
                            }
                        });
                        try {
                            // The id comes from childJson as it was when this row was bound, so
                            // the request names the reply the user saw.
                            deleteTask.getTaskArgs().put("CommentId",
                                    childJson.getInt("CommentId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        deleteTask.start();
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the space the link takes, so rows line up
                // whether or not it shows.
                holder.tvDelete.setVisibility(View.INVISIBLE);
            }
            // Builds "Author@Target body": the two names form one blue span, then a space and the
            // emoji-expanded body follow uncoloured. For example, a reply by someone else to the
            // current user reads as their NickName followed by "@我".
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString ss = new SpannableString(new StringBuilder(
                    childJson.getString("UserId").equals(
                            UserInfoManager.getInstance().getNewId()) ? "我"
                            : childJson.getString("NickName")).append("@")
                    .append(childJson.getString("ToUserId").equals(
                            (UserInfoManager.getInstance().getNewId())) ? "我"
                            : childJson.getString("ToNickName")).toString());
            // SPAN_INCLUSIVE_EXCLUSIVE over 0..length covers exactly the name part; the body
            // appended later falls outside the span.
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                    R.color.color_blue)), 0, ss.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(ss);
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .getExpressionString(context, childJson.getString("Body"));
            
            ssb.append(" ").append(spannableString);
            holder.tvName.setText(ssb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    
    /**
     * Returns 0 when the group has no "ChildComments" array or the index is out of range, since
     * both raise JSONException; such a group simply shows no replies.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int length = 0;
        try {
            length = jsonArray.getJSONObject(groupPosition)
                    .getJSONArray("ChildComments").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return length;
    }
    
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }
    
    @Override
    public int getGroupCount() {
        return jsonArray.length();
    }
    
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }
    
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        ParentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_comment_parent, null);
            holder = new ParentViewHolder();
            holder.ivPhoto = (ImageView) convertView
                    .findViewById(R.id.iv_photo);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_nickname);
            holder.tvComment = (TextView) convertView
                    .findViewById(R.id.tv_comment_parent);
            holder.tvDelete = (TextView) convertView
                    .findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }
        // Uses the same parity rule as the child rows, so a group row matches the shade of its
        // replies.
        if (groupPosition % 2 == 0) {
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.color_white));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.color_gray_offer2));
        }
        try {
            // Hides the link unless the current user owns the thread or wrote this comment; this
            // is the same ownership test used for replies, written in negated form.
            if (!jsonArray.getJSONObject(groupPosition).getString("VSUserId")
                    .equals(UserInfoManager.getInstance().getNewId())
                    && !jsonArray.getJSONObject(groupPosition)
                            .getString("UserId")
                            .equals(UserInfoManager.getInstance().getNewId())) {
                holder.tvDelete.setVisibility(View.INVISIBLE);
            } else {
                holder.tvDelete.setVisibility(View.VISIBLE);
                holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        SHDialog.ShowProgressDiaolg(context, "正在删除...");
                        SHPostTaskM deleteTask = new SHPostTaskM();
                        deleteTask.setUrl("https://mobile.jobapp.example/DeleteVideoShowComment");
                        deleteTask.setListener(new ITaskListener() {
                            
                            @Override
                            public void onTaskUpdateProgress(SHTask task,
                                    int amount, int total) {
                            }
                            
                            @Override
                            public void onTaskTry(SHTask task) {
                            }
                            
                            // Deleting a group drops the whole entry, replies included, by
                            // reassigning jsonArray to the result of CommonUtil.removeJSONArray.
                            @Override
                            public void onTaskFinished(SHTask task)
                                    throws Exception {
                                SHDialog.dismissProgressDiaolg();
                                SHToast.showToast(context, "删除成功", 1000);
                                jsonArray = CommonUtil.removeJSONArray(
                                        jsonArray, groupPosition);
                                notifyDataSetChanged();
                            }
                            
                            @Override
                            public void onTaskFailed(SHTask task) {
                                SHDialog.dismissProgressDiaolg();
                            }
                        });
                        try {
                            // The id is read from jsonArray at click time, using the group
                            // position captured when the row was bound.
                            deleteTask.getTaskArgs().put(
                                    "CommentId",
                                    jsonArray.getJSONObject(groupPosition)
                                            .getInt("CommentId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        deleteTask.start();
                    }
                });
            }
            // Loading the photo from the "ShowPhoto" URL is handed to ImageLoaderUtil, which fills
            // the recycled ImageView.
            ImageLoaderUtil.displayImage(jsonArray.getJSONObject(groupPosition)
                    .getString("ShowPhoto"), holder.ivPhoto);
            holder.tvName.setText(jsonArray.getJSONObject(groupPosition)
                    .getString("UserId")
                    .equals(UserInfoManager.getInstance().getNewId()) ? "我"
                    : jsonArray.getJSONObject(groupPosition).getString(
                            "NickName"));
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .getExpressionString(
                            context,
                            jsonArray.getJSONObject(groupPosition).getString(
                                    "Body"));
            holder.tvComment.setText(spannableString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return convertView;
    }
    
    /**
     * Holders cache a row's child views and are stored as the row's tag, so the casts in
     * getGroupView and getChildView match the layout each one inflated.
     */
    public class ParentViewHolder {
        private ImageView ivPhoto;
        private TextView tvName;
        private TextView tvComment;
        private TextView tvDelete;
    }
    
    public class ChildViewHolder {
        private TextView tvName;
        private TextView tvDelete;
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    /**
     * Replies report as selectable, so taps on them reach the list's child click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
}
