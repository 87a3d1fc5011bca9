/*
 * Binds scene rows, each a map of values, to list-item views. Each row shows either a manual run
 * button or a linkage on/off switch, plus a share status badge. Flipping a switch sends a command
 * on a Smart2Thread that carries the adapter's minaHandler. Replies reach receiveMsg and then
 * doBack, which saves the new state and posts message 2121 to this adapter's own Handler, so the
 * fragment data reloads and the list redraws. Sharing builds a JSON payload, asks the user for a
 * description, then posts it over HTTP on a plain thread and reports back through message 91 or
 * 92. The fields sceneid and myDialog track only the most recent toggle or share.
 */
package com.brilavel.smartknorns.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.commonutil.Base64;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.LinkageDao;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.model.LinkageModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.SceneDetailModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.fragment.HomeSceneFragment;
import com.brilavel.smartplugcronus.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Handler is built with this adapter as its callback, so handleMessage runs on the Looper of
 * the thread that builds the adapter.
 */
public class SceneListAdapter extends BaseAdapter implements MinaResponseTimeOutListener, MinaListener, Handler.Callback {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Rows are shared with the caller, and remove and insert change this same list. getView reads
     * the keys scene_id, dotype, linkage_img, item_image, scene_title, linkage_title, userid,
     * scene_shareid, canShare, scene_status, username, createDate and isDo.
     */
    private ArrayList<HashMap<String, Object>> map;
    private HomeSceneFragment slFragMent;
    /**
     * Scene id of the last switch the user flipped; doBack uses it to find which linkage row an
     * acknowledgement belongs to.
     */
    private String sceneid;
    private String myuserid = "";
    private SwitchButton temp_swb;
    private Handler handler;
    private MinaHandler minaHandler;
    /**
     * Progress dialog for the current toggle or share. It is closed by doBack or by message 91 or
     * 92, and a later action replaces it.
     */
    private SuperProgressDialog myDialog;
    /**
     * Turns createDate epoch milliseconds into a day string; it is used only from getView.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    String photoPathString = "";
    /**
     * Used by doShareScene to read detail rows and to save the updated scene.
     */
    FinalDb db;

    /**
     * Caches the child views of each inflated row, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        private TextView scene_title,dotype, linkage_title, scene_id, userId, createDate,userText;
        private SwitchButton scene_do_swb;
        private RelativeLayout scene_do_btn;
        private ImageView scene_img;
        private RelativeLayout user;
        private LinearLayout shareButton;
    }

    public SceneListAdapter(Context context, ArrayList<HashMap<String, Object>> map, HomeSceneFragment slframent) {
        this.mInflater = LayoutInflater.from(context);
        this.slFragMent = slframent;
        this.context = context;
        this.map = map;
        this.handler = new Handler(this);
        // The adapter is passed as both the timeout listener and the message listener, so incoming
        // replies arrive at receiveMsg.
        this.minaHandler = new MinaHandler(this, this);
        // The stored user id is compared with each row's userid to tell the user's own scenes from
        // scenes received from others.
        myuserid = LocalInfoUtil.getValueFromSP(this.context, "userinfo", "userid");
        photoPathString = LocalInfoUtil.getValueFromSP(this.context, "userface", "faceimage");
        db = FinalDb.create(this.context);
    }

    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public HashMap<String, Object> getItem(int position) {
        return map.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids shift after remove or insert.
        return position;
    }

    /**
     * The position must be a valid index, otherwise the list throws; the view refreshes right
     * away.
     */
    public void remove(int position) {
        map.remove(position);
        this.notifyDataSetChanged();
    }

    public void insert(HashMap<String, Object> item, int position) {
        map.add(position, item);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.scene_list_item, null);

            holder.scene_title = (TextView) convertView.findViewById(R.id.scene_title);
            holder.dotype = (TextView) convertView.findViewById(R.id.dotype);
            holder.linkage_title = (TextView) convertView.findViewById(R.id.linkage_title);
            holder.scene_id = (TextView) convertView.findViewById(R.id.scene_id);
            holder.scene_do_swb = (SwitchButton) convertView.findViewById(R.id.scene_do_swb);
            holder.scene_do_btn = (RelativeLayout) convertView.findViewById(R.id.scene_do_btn);
            holder.scene_img = (ImageView) convertView.findViewById(R.id.scene_img);
            holder.userId = (TextView) convertView.findViewById(R.id.userid);
            holder.createDate = (TextView) convertView.findViewById(R.id.scene_create);
            holder.user = (RelativeLayout) convertView.findViewById(R.id.user);
            holder.userText = (TextView) convertView.findViewById(R.id.userText);
            holder.shareButton = (LinearLayout) convertView.findViewById(R.id.sharebutton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // String concatenation turns a missing scene_id into the text "null" rather than throwing.
        final String sceneId = "" + map.get(position).get("scene_id");
        String dotype = "" +map.get(position).get("dotype");
        holder.dotype.setText(dotype);
        // A manual scene shows the run button; any other dotype shows the switch and the linkage
        // title with its icon.
        if("manually".equals(dotype)){
            holder.scene_do_swb.setVisibility(View.GONE);
            holder.scene_do_btn.setVisibility(View.VISIBLE);
            holder.linkage_title.setVisibility(View.GONE);
        }else{
            holder.scene_do_swb.setVisibility(View.VISIBLE);
            holder.scene_do_btn.setVisibility(View.GONE);
            holder.linkage_title.setVisibility(View.VISIBLE);
            // linkage_img must hold a drawable resource id whose text form parses as an int,
            // otherwise parseInt throws.
            Drawable drawable= context.getResources().getDrawable(Integer.parseInt("" + map.get(position).get("linkage_img")));
            // setCompoundDrawables draws a drawable only once it has bounds, so the bounds are set
            // to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.linkage_title.setCompoundDrawables(drawable,null,null,null);
        }
        // item_image must be a Bitmap or null; any other type throws ClassCastException.
        holder.scene_img.setImageBitmap((Bitmap) map.get(position)
                .get("item_image"));
        holder.scene_title.setText("" + map.get(position).get("scene_title"));
        holder.linkage_title.setText("" + map.get(position).get("linkage_title"));

        // These keys must be present with non-null values, because toString is called on them
        // directly.
        final String userid = map.get(position).get("userid").toString();
        String scene_shareid = map.get(position).get("scene_shareid").toString();
        String canShare = map.get(position).get("canShare").toString();
        // Recycled views keep their old visibility, so the share button is hidden first and shown
        // again only for the user's own unshared scenes.
        holder.shareButton.setVisibility(View.GONE);
        // The value is compared as the string "5"; an Integer 5 in the map would not match and
        // would fall through to the share checks.
        if(map.get(position).get("scene_status").equals("5")) {
            holder.userText.setText(
                    context.getResources().getString(R.string.has_not_been_activated_506));
            holder.userText.setTextColor(context.getResources().getColor(R.color.shareN));
            holder.user.setBackgroundResource(R.drawable.share_no_bg);
        }
        else{
            // A non-empty userid that differs from the user's own id marks a scene received from
            // someone else. An empty userid counts as the user's own scene.
            if(!userid.equals("") && !userid.equals(myuserid)){
                holder.userText.setText(context.getResources().getString(R.string.activated_874));
                holder.userText.setTextColor(context.getResources().getColor(R.color.shareY));
                holder.user.setBackgroundResource(R.drawable.share_yes_bg);
            }
            else {
                // An empty canShare means the scene has not been shared yet; a successful share in
                // doShareScene sets it to "no".
                if(canShare.equals("")) {
                    holder.shareButton.setVisibility(View.VISIBLE);
                } else {
                    holder.shareButton.setVisibility(View.GONE);
                }
                // A non-empty share id means the scene is already published, so the badge says
                // shared.
                if(scene_shareid != null && !scene_shareid.equals("")){
                    holder.userText.setText(context.getResources().getString(R.string.shared_875));
                    holder.userText.setTextColor(context.getResources().getColor(R.color.shareY));
                    holder.user.setBackgroundResource(R.drawable.share_yes_bg);
                } else {
                    holder.userText.setText(context.getResources().getString(R.string.not_share_857));
                    holder.userText.setTextColor(context.getResources().getColor(R.color.shareN));
                    holder.user.setBackgroundResource(R.drawable.share_no_bg);
                }
            }
        }
        // The listener is set again on every bind so that it holds this row's sceneId and not the
        // one from the recycled row.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShareScene(sceneId);
            }
        });

        holder.userId.setText(map.get(position).get("username").toString());

        // createDate must be a numeric string of epoch milliseconds. For example "0" shows
        // 1970-01-01 in a UTC time zone, and non-numeric text makes parseLong throw.
        String createDate = map.get(position).get("createDate").toString();
        long timecount = Long.parseLong(createDate);
        holder.createDate.setText(dateFormat.format(new Date(timecount)));

        holder.scene_id.setText(sceneId);

        // Only the exact value "isDo" checks the switch; any other value, or a missing one, leaves
        // it unchecked.
        if ("isDo".equals("" + map.get(position).get("isDo"))) {
            holder.scene_do_swb.setChecked(true);
        } else {
            holder.scene_do_swb.setChecked(false);
        }
        final ViewHolder fianlholder = holder;
        holder.scene_do_swb.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(SwitchButton swb, boolean ischeck) {
                // Each change reloads the linkage row for this scene from the database instead of
                // using the row map.
                LinkageModel linkageModel = LinkageDao.getLinkageBySearch(context, "sceneId='" + sceneId + "'");
                // Stored so that doBack can find the same linkage when the acknowledgement
                // arrives.
                sceneid = sceneId;
                temp_swb = fianlholder.scene_do_swb;
                // After 12 seconds the timeout posts 2121 with the isDo state stored before the
                // flip. The list then reloads and the switch shows the saved state again.
                myDialog = ShowDialogUtil.showSuperProgressDiaglog(context, context.getResources().getString(R.string.title_alert), context.getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog mDialog) {
                        String isDo = linkageModel.getIsDo();
                        Message msg1 = new Message();
                        msg1.what = 2121;
                        msg1.obj = isDo;
                        handler.sendMessage(msg1);
                        Toast.makeText(context, "" + context.getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    }
                });
                // With no linkage set up, the user is told to configure one, the switch is set
                // back to checked, and the dialog is closed, so nothing is sent.
                if (LinkageUtil.isNullLinkageInfo(linkageModel)) {
                    Toast.makeText(context, "" + context.getResources().getString(R.string.set_up_link_to_extension_1463), Toast.LENGTH_LONG).show();
                    fianlholder.scene_do_swb.setChecked(true);
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                } else {
                    String linkagenum = linkageModel.getLinkageNum();
                    String info = linkageModel.getIsDo();
                    // Flips the stored state: "notDo" becomes "isDo", and anything else, including
                    // null, becomes "notDo".
                    if (info != null && info.equals("notDo")) {
                        info = "isDo";
                    } else {
                        info = "notDo";
                    }
                    // For example, linkage number 3 turning on gives "wan%3%isDo%linkage_isdo".
                    String params = "wan" + "%" + linkagenum + "%" + info + "%linkage_isdo";
                    // The target is built from a fixed prefix, the command name and
                    // CommonMap.XMPPSERVERADDRESS.
                    final String SN = "sjhfj" + "@" + "saveIsLinkageDo" + "." + CommonMap.XMPPSERVERADDRESS;
                    // The thread receives the adapter's handler and minaHandler; the answer comes
                    // back through receiveMsg and doBack.
                    new Smart2Thread(params, SN, context, null, handler, null, "saveIsLinkageDo", minaHandler).start();
                }
            }
        });
        // A manual scene runs through the fragment, with the scene id parsed to an int.
        holder.scene_do_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slFragMent.doScene(Integer.parseInt(sceneId));
            }
        });
        return convertView;
    }

    @Override
    public void doWhenTimeOut(IoSession session) {}

    @Override
    public void receiveMsg(Object msg) {
        doBack("" + msg);
    }
    /**
     * Builds the share payload on the calling thread and shows a description dialog. The network
     * post runs only after the user confirms. Any exception while building the payload is logged
     * and nothing is shown.
     */
    private void doShareScene(final String sceneId){
        final JSONObject jsonObject = new JSONObject();
        try {
            final String userid = LocalInfoUtil.getValueFromSP(context,
                    "userinfo", "userid");
            final SceneModel sceneModel = SceneDao.getSceneById(context,
                    Integer.parseInt(sceneId));
            // Only scenes with an empty user id, or the current user's own id, may be shared.
            if(sceneModel.getUserid() != null && !sceneModel.getUserid().equals("") && !sceneModel.getUserid().equals(userid)) {
                Toast.makeText(context, context.getResources().getString(R.string.no_original_scenes_no_shared_1464),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Scenes with status 5 are refused, the same status that getView labels as not
            // activated.
            if(sceneModel.getStatus()==5) {
                Toast.makeText(context, context.getResources().getString(R.string.replace_virtual_scene_task_1465),
                        Toast.LENGTH_LONG).show();
                return;
            }
            jsonObject.put("sceneName", sceneModel.getSceneName());
            jsonObject.put("sceneImage", sceneModel.getSceneImage());
            jsonObject.put("sceneDate", sceneModel.getAddtime());
            jsonObject.put("sceneCount", sceneModel.getCount());
            jsonObject.put("userid", userid);

            // Linkage content and type go into the JSON only when linkage info exists for the
            // scene.
            final LinkageTempModel tempModel = LinkageUtil.getLinkageInfo(context, sceneId);
            if(tempModel != null) {
                jsonObject.put("linkContent", tempModel.getLinkageInfo());
                jsonObject.put("linkType", tempModel.getType());
            }
            // Type 1 details are delays sent as total seconds, so 1 hour, 2 minutes and 3 seconds
            // gives 3600 + 120 + 3 = 3723. Other types send their title.
            List<SceneDetailModel> detailModels = db.findAllByWhere(SceneDetailModel.class, "sceneId=" + sceneId);
            JSONArray jsonArray = new JSONArray();
            for(SceneDetailModel sceneDetailModel : detailModels) {
                JSONObject jsonObject1 = new JSONObject();
                if (sceneDetailModel.getType() == 1) {
                    jsonObject1.put("detailName", sceneDetailModel.getHour() * 60 * 60 + sceneDetailModel.getMinute() * 60 + sceneDetailModel.getSecond());
                } else {
                    jsonObject1.put("detailName", sceneDetailModel.getTitle());
                }
                jsonObject1.put("detailType", sceneDetailModel.getType());
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("details", jsonArray);
            LayoutInflater factory = LayoutInflater.from(context);
            // The inflated view must be an EditText, because it is cast directly and becomes the
            // whole dialog body.
            final EditText descriptionText = (EditText) factory.inflate(R.layout.mutiline_edittext, null);
            new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MaterialDesign))
                    .setTitle(context.getResources().getString(R.string.input_scene_description_1466))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setView(descriptionText)
                    .setPositiveButton(context.getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // After 10 seconds the timeout only shows a toast. The thread keeps
                            // running and may still post 91 or 92 later.
                            myDialog = ShowDialogUtil.showSuperProgressDiaglog(
                                    context,
                                    context.getResources().getString(R.string.title_alert),
                                    context.getResources().getString(R.string.loading),
                                    10000,
                                    new SuperProgressDialog.OnTimeOutListener() {
                                        @Override
                                        public void onTimeOut(SuperProgressDialog mDialog) {
                                            Toast.makeText(
                                                    context,
                                                    "" + context.getResources()
                                                            .getString(R.string.timeout),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                            // The HTTP post runs off the UI thread, and its outcome returns to the
                            // UI only through handler messages 91 and 92.
                            new Thread() {
                                public void run() {
                                    try {

                                        String result = "";
                                        String description = descriptionText.getText().toString();
                                        String defaultDesc = context.getResources().getString(R.string.without_scene_description_839);
                                        // A stored share id sends an update that includes that id;
                                        // without one, a new share is created.
                                        if(sceneModel.getShareSceneId() != null && !sceneModel.getShareSceneId().equals("")) {
                                            System.out.println("share update");
                                            // Any exception in this block, including from parsing
                                            // the linkage type, is caught below and ends in
                                            // message 92.
                                            BasicNameValuePair linktype = new BasicNameValuePair("linktype", LinkageUtil.getVirtualStr(Integer.parseInt(tempModel.getType())));
                                            BasicNameValuePair userdis = new BasicNameValuePair("userid", userid);
                                            // A blank or whitespace-only description is replaced
                                            // by the default text.
                                            BasicNameValuePair scenedes = new BasicNameValuePair("scenedes", description.trim().equals("") ? defaultDesc : description);
                                            BasicNameValuePair scenename = new BasicNameValuePair("scenename", sceneModel.getSceneName());
                                            // The metadata is the JSON text, turned into bytes in
                                            // the platform default charset and then Base64
                                            // encoded.
                                            BasicNameValuePair scenemetadata = new BasicNameValuePair("scenemetadata", Base64.encode(jsonObject.toString().getBytes()));
                                            BasicNameValuePair id = new BasicNameValuePair("id", sceneModel.getShareSceneId() + "");
                                            List<NameValuePair> list = new ArrayList<NameValuePair>();
                                            list.add(linktype);
                                            list.add(userdis);
                                            list.add(scenedes);
                                            list.add(scenename);
                                            list.add(scenemetadata);
                                            list.add(id);
                                            result = HttpUtil.post("http://credit.example/KCredit/index.php/Home/Scene/updateScene", list);
                                        } else {
                                            System.out.println("share create");
                                            BasicNameValuePair linktype = new BasicNameValuePair("linktype", LinkageUtil.getVirtualStr(Integer.parseInt(tempModel.getType())));
                                            BasicNameValuePair userdis = new BasicNameValuePair("userid", userid);
                                            BasicNameValuePair scenedes = new BasicNameValuePair("scenedes", description.trim().equals("") ? defaultDesc : description);
                                            BasicNameValuePair scenename = new BasicNameValuePair("scenename", sceneModel.getSceneName());
                                            BasicNameValuePair scenemetadata = new BasicNameValuePair("scenemetadata", Base64.encode(jsonObject.toString().getBytes()));
                                            List<NameValuePair> list = new ArrayList<NameValuePair>();
                                            list.add(linktype);
                                            list.add(userdis);
                                            list.add(scenedes);
                                            list.add(scenename);
                                            list.add(scenemetadata);
                                            result = HttpUtil.post("http://credit.example/KCredit/index.php/Home/Scene/createScene", list);
                                        }

                                        System.out.println("share result:" + result);
                                        // Success is judged by the word "success" appearing
                                        // anywhere in the response body.
                                        if(result.contains("success")){
                                            // For a first share, the server's sceneid is saved as
                                            // the share id. If reading it fails, the error is
                                            // logged and the steps below still run.
                                            if(sceneModel.getShareSceneId() == null || sceneModel.getShareSceneId().equals("")) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    sceneModel.setShareSceneId(jsonObject.getString("sceneid"));
                                                    db.update(sceneModel);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Marking the scene as shared means rows built from it
                                            // no longer show the share button.
                                            sceneModel.setCanShare("no");
                                            db.update(sceneModel);
                                            handler.sendEmptyMessage(91);
                                            // Returning here skips the failure message below.
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Reached when the response lacks "success" or when any
                                    // exception was thrown.
                                    handler.sendEmptyMessage(92);
                                }
                            }.start();
                        }
                    }).setNegativeButton(context.getResources().getString(R.string.cancel), null).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false lets Handler.handleMessage run after this callback, as the Android Handler
     * contract specifies.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 2121) {
            // Reloads the fragment's data through its static method before the list redraws.
            HomeSceneFragment.loadData();
            SceneListAdapter.this.notifyDataSetChanged();
        }
        if(msg.what == 91) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Toast.makeText(context, context.getResources().getString(R.string.share_successfully_867), Toast.LENGTH_SHORT).show();
            slFragMent.changeFragment();
        }
        if(msg.what == 92) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Toast.makeText(context, context.getResources().getString(R.string.share_failed_868), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Only messages that contain "linkage_isdo_ack" are handled. Field 2 after splitting on "%" is
     * the new state, so "a%b%notDo%linkage_isdo_ack" stores "notDo". The linkage row is chosen by
     * the sceneid of the last toggle.
     */
    private void doBack(String msg) {
        if (msg.contains("linkage_isdo_ack")) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            LinkageModel linkageModel = LinkageDao.getLinkageBySearch(context, "sceneId='" + sceneid + "'");
            linkageModel.setIsDo(msg.split("%")[2]);
            LinkageDao.updateLinkage(context, linkageModel);
            String isDo = msg.split("%")[2];
            Message msg1 = new Message();
            msg1.what = 2121;
            msg1.obj = isDo;
            handler.sendMessage(msg1);
        }
    }
}
