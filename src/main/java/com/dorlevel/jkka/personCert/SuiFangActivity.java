/*
 * Runs a follow-up visit form for one person, covering blood pressure, blood sugar, lifestyle
 * guidance and a medication list, and stores it as a local draft row in T_JKK_XX. onCreate first
 * wires every widget through iniControl. It then fills the form in one of two ways: from a stored
 * row through iniFromDB and fillui when DIRECTION is LocaldataListActivity, or from the shared
 * face/ID session plus an optional server person JSON when DIRECTION is FaceChooseActivity.
 * Comdata turns fields and widgets into one JSON string, and fillui reads the same keys back, so a
 * key added to one must be added to the other. Saving runs Comdata, then valid_ui_data, then
 * ZcData, and clears the session only after the row is written. MedicalAdapter shows list_medical,
 * which getMedicalList and setMedicalList convert to and from a '#f#'/'#l#' delimited string.
 */
package com.dorlevel.jkka.personCert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.arcface.activity.FaceChooseActivity;
import com.dorlevel.jkka.R;
import com.dorlevel.jkka.control.ArrayAdapter;
import com.dorlevel.jkka.control.LxListView;
import com.dorlevel.jkka.crash.GlobalVariable4Shualian;
import com.dorlevel.jkka.sqlite.DatabaseHelper;
import com.dorlevel.jkka.startup.AppConfigCache;
import com.dorlevel.jkka.startup.UserManage;
import com.dorlevel.jkka.util.AesUtil;
import com.dorlevel.jkka.util.ImageUtil;
import com.dorlevel.jkka.util.LableUtil;
import com.dorlevel.jkka.util.StatusBarUtil;
import com.dorlevel.jkka.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity registers itself as the focus listener of the three autocomplete fields in the
 * medication form, which is why onFocusChange can cast its view to AutoCompleteTextView. All form
 * state lives in the fields below and in the widgets, and Comdata reads both at save time.
 */
public class SuiFangActivity extends Activity implements View.OnFocusChangeListener {
    private ImageButton btn_back;
    private TextView txt_xingming,txt_xingbie,txt_nianling,txt_shenfengzhenghao;
    private TextView txt_tizhizhishu;
    private TextView btn_addMedical;
    private EditText edt_shengao,edt_tizhong,edt_shousuoya,edt_shuzhangya,edt_xinlv,edt_lianxidianhua,edt_zunyixingwei;
    private EditText edt_gxy_zhengzhuang,edt_gxy_yaowufucongxing, edt_gxy_yaowubuliangfanying, edt_gxy_yaowubuliangfanying_dsc,edt_gxy_cicisuifangfenlei, edt_suifangbeizhu,edt_sheyanxianzhuang,edt_xinlitiaozheng;
    private EditText edt_xiyanxianzhuang,edt_xiyankongzhimubiao,edt_yinjiuxianzhuang,edt_yinjiukongzhimubiao,edt_yundongpinlv,edt_yundongqiangdu,edt_yundongmubiaopindu,edt_mubiaoyundongqiangdu,edt_sheyanmubiao,edt_zhushixianzhuang,edt_zhushimubiao;
    private EditText edt_tnb_kongfuxuetang,edt_tnb_canghouxuetang, edt_tnb_zhengzhuang, edt_tnb_zubeidongmaibodong, edt_tnb_yaowufucongxing, edt_tnb_yaowubuliangfanying, edt_tnb_yaowubuliangfanying_dsc,edt_tnb_dixuetangfangying, edt_tnb_cicisuifangfenlei;
    private Button btn_baocunbendi;
    private LinearLayout ll_person_lable, ll_gxy_suifang,ll_tnb_suifang,ll_gxy_yaowubuliangfanying,ll_tnb_yaowubuliangfanying,ll_shenghuofangshizhidao;
    private LinearLayout smoke_layout, drink_layout,sport_layout;
    private CheckBox ckb_gxy_suifang,ckb_tnb_suifang, ckb_shenghuofangshizhidao, ckb_congbuxiyan, ckb_buyinjiu, ckb_shifouyundong;
    private ImageView img_suifang_person_pic;
    /**
     * ZcData fills these just before an insert. The face photo comes from photo_rl_url on every
     * insert. The front, back and head photos are read only when the session reports '0' from
     * getHadVeritySFZ; otherwise those three stay null and go into the row as null blobs.
     */
    private byte[] photo_zm_byte, photo_fm_byte, photo_tx_byte, photo_rl_byte;
    private LxListView lv_medical;
    private PopupMenu popupMenu;
    /**
     * Backing list of medication rows; each row is a map with the keys medical_name,
     * medical_usage, medical_dosage and medical_usetype. The adapter created in iniControl holds
     * this same list object. setMedicalList appends to it, the delete dialog removes from it, and
     * getMedicalList reads it back through the adapter.
     */
    private List<Map<String, String>> list_medical = new ArrayList<>();
    /**
     * List adapter for medication rows. It keeps the list passed to its constructor rather than a
     * copy, so it shows whatever the activity adds to or removes from list_medical once it is
     * notified.
     */
    public static class MedicalAdapter extends BaseAdapter {
        private Context mContext;
        private List<Map<String, String>> list;
        /**
         * Set through setOnItemDeleteClickListener. A delete tap calls it with the row position,
         * so it has to be set before the list is shown; iniControl sets it right after binding the
         * adapter.
         */
        private onItemDeleteListener mOnItemDeleteListener;

        public MedicalAdapter(Context context, List<Map<String, String>> datasource) {
            mContext = context;
            list = datasource;
        }

        /**
         * Holds the row's views so that a recycled row view can reach them through getTag without
         * calling findViewById again.
         */
        class ViewHolder {
            TextView txt_medical_name, txt_medical_usage, txt_medical_dosage, txt_medical_userfor, imgdel;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so a row's id changes when an earlier row is deleted.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Builds a row from R.layout.item_medical. It fills the name, the dosage, a usage text and
         * a coloured type badge from the map at this position, and wires the row's delete text to
         * the activity's listener.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_medical, null);
                viewHolder.txt_medical_name = (TextView) convertView.findViewById(R.id.txt_medical_name);
                viewHolder.txt_medical_usage = (TextView) convertView.findViewById(R.id.txt_medical_usage);
                viewHolder.txt_medical_dosage = (TextView) convertView.findViewById(R.id.txt_medical_dosage);
                viewHolder.txt_medical_userfor = (TextView) convertView.findViewById(R.id.txt_list_medical_usefor);
                viewHolder.imgdel = (TextView) convertView.findViewById(R.id.img_delete_medical);
                convertView.setTag(viewHolder);

                // str2int, with fallback 0, parses medical_usetype for the badge. '1' gives a
                // green 高血压 badge, while '2' and '3' both give the red 糖尿病 badge. Any other value
                // leaves the badge text as inflated.
                switch (Utility.str2int(list.get(position).get("medical_usetype"), 0)) {
                    case 1:
                        viewHolder.txt_medical_userfor.setText("高血压");
                        viewHolder.txt_medical_userfor.setBackgroundColor(Color.parseColor("#99CC00"));
                        break;
                    case 2:
                        viewHolder.txt_medical_userfor.setText("糖尿病");
                        viewHolder.txt_medical_userfor.setBackgroundColor(Color.parseColor("#CC0000"));
                        break;
                    case 3:
                        viewHolder.txt_medical_userfor.setText("糖尿病");
                        viewHolder.txt_medical_userfor.setBackgroundColor(Color.parseColor("#CC0000"));
                        break;
                }
                // Types 1 and 2 store a one-digit daily count, so usage '3' shows as '每日 3 次'.
                // Type 3, the insulin entry of the add form, stores free text of up to ten
                // characters and shows it unchanged.
                if (!list.get(position).get("medical_usetype").equals("3")) {
                    viewHolder.txt_medical_usage.setText("每日 " + list.get(position).get("medical_usage") + " 次");
                } else {
                    viewHolder.txt_medical_usage.setText(list.get(position).get("medical_usage"));
                }
                viewHolder.txt_medical_name.setText(list.get(position).get("medical_name"));
                viewHolder.txt_medical_dosage.setText(list.get(position).get("medical_dosage"));
                // The click passes this row's position to the activity, which asks for
                // confirmation before it removes anything.
                viewHolder.imgdel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemDeleteListener.onDeleteClick(position);
                    }
                });
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

        /**
         * Callback from a row's delete control to the owner of the list. The adapter itself never
         * removes rows.
         */
        public interface onItemDeleteListener {
            void onDeleteClick(int i);
        }

        //提供set方法
        public void setOnItemDeleteClickListener(onItemDeleteListener mOnItemDeleteListener) {
            this.mOnItemDeleteListener = mOnItemDeleteListener;
        }
    }

    /**
     * Tracks whether the hypertension follow-up section is open. The checkbox listener and its
     * clear-or-keep dialog update this flag together with the section's visibility.
     */
    private boolean ckb_gxysf_status = false; // 高血压随访记录标记
    private boolean ckb_tnbsf_status = false; // 糖尿病随访记录标记
    /**
     * Lifestyle flags written by their checkbox listeners and saved by Comdata as JSON booleans.
     * ckb_buyundong_status follows the ckb_shifouyundong box. For the three habit flags, true
     * means the matching detail layout is hidden.
     */
    private boolean ckb_shenghuofangshizhidao_status, ckb_congbuxiyan_status, ckb_buyinjiu_status, ckb_buyundong_status; //生活方式指导
    /**
     * Comma-terminated list of numeric label codes such as '14,12,3,'. onCreate builds it from the
     * server person JSON, or fillui reads it from a stored record. labelPerson renders it, and
     * Comdata saves it under the key labledescript.
     */
    private String labeldescript = "";
    private String photo_zm_url = "";
    private String photo_fm_url = "";
    private String photo_tx_url = "";
    private String photo_rl_url = "";
    private String xingming = "";
    private String  shenfenzhenghaoma = "";
    private String  chushengriqi = "";
    private String  zhuzhi = "";
    private String  xingbie = "";
    private String  minzu = "";
    private String  fazhengjiguan = "";
    private String  youxiaoqixian = "";
    /**
     * Face-match score text from the session. The values '-2' and '-3' are drawn as a grey '???'
     * badge instead of a number. It stays '0.0' when neither entry path sets it.
     */
    private String  xiangshidu = "0.0";
    /**
     * Server person guid. It stays '-2' until onCreate finds a B0101 row or fillui reads parentid
     * from a stored record. Comdata passes any non-empty value, '-2' included, through
     * AesUtil.encrypt.
     */
    private String personid_onserver = "-2";
    /**
     * List view of the multi-choice dialog opened most recently. The symptom and pulse pickers
     * reassign it before showing their dialog, so their item handlers untick rows in the right
     * list.
     */
    private ListView lv_multChoose = null;

    /**
     * Copied from the DIRECTION extra. It decides how the form is filled and where the exit button
     * leads.
     */
    private String str_direction = "";
    /**
     * Id of the stored row being edited. It stays '' for a new visit. When it is non-empty, ZcData
     * updates that row instead of inserting a new one.
     */
    private String str_localDB_ID = "";
    /**
     * Raw person JSON taken from the session; onCreate reads its arrays B0101, B0101_EXT and
     * EXTDATA. An empty string means there is no server record to prefill from.
     */
    private String str_json_personinfo = ""; // 服务器中的个人信息JSON
    private String str_userid = "";

    /**
     * Sets fontScale to 1 on every lookup, so the layout keeps its designed text size whatever the
     * system font setting. The configuration is rewritten only when the scale differs from 1.
     */
    @Override
    public Resources getResources() { //app字体大小不随系统变化
        Resources res = super.getResources();
        if (res != null && res.getConfiguration().fontScale != 1f) {
            Configuration newConfig = res.getConfiguration();
            newConfig.fontScale = 1f;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Shows the suggestion list as soon as a medication field gains focus, without waiting for a
     * typed character. The cast holds because this activity is set as focus listener only on
     * AutoCompleteTextView fields.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AutoCompleteTextView autoCompleteView = (AutoCompleteTextView) v;
        if (hasFocus) {
            autoCompleteView.showDropDown();
        }
    }

    /**
     * Order matters here: iniControl must find and wire the views before either fill path writes
     * into them. When the DIRECTION extra is absent or empty, the method returns right after
     * iniControl. In that case the similarity badge, exit button, add-medication button and save
     * button set up below get no setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suifang);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.cpb_blue), 1);
        // The user id is read once here and used as the row owner when ZcData writes. Comdata
        // fetches it again for the JSON key userid.
        this.str_userid = UserManage.getUserInfo(getApplicationContext()).getUserId();
        iniControl();
        this.str_direction = getIntent().getStringExtra("DIRECTION");
        if (TextUtils.isEmpty(this.str_direction)) {
            return;
        }
        // Edit path: loads the stored row by id and refills the widgets from its JSON content.
        if (this.str_direction.equals("LocaldataListActivity")) {
            this.str_localDB_ID = getIntent().getStringExtra("LOCALDB_RECORD_ID");
            iniFromDB(this.str_localDB_ID);
        } else if (this.str_direction.equals("FaceChooseActivity")) {
            // Visit path: copies identity fields and photo paths from the shared session
            // singleton. The singleton keeps them until reset() is called on exit or after a
            // successful save.
            this.photo_zm_url = GlobalVariable4Shualian.getInstance().getPhoto_zm_url();
            this.photo_fm_url = GlobalVariable4Shualian.getInstance().getPhoto_fm_url();
            this.photo_tx_url = GlobalVariable4Shualian.getInstance().getPhoto_tx_url();
            this.photo_rl_url = GlobalVariable4Shualian.getInstance().getPhoto_rl_url();
            this.xingming = GlobalVariable4Shualian.getInstance().getXingming();
            this.shenfenzhenghaoma = GlobalVariable4Shualian.getInstance().getShenfenzhenghaoma();
            this.xingbie = GlobalVariable4Shualian.getInstance().getXingbie();
            this.minzu = GlobalVariable4Shualian.getInstance().getMinzu();
            this.chushengriqi = GlobalVariable4Shualian.getInstance().getChushengriqi();
            this.zhuzhi = GlobalVariable4Shualian.getInstance().getZhuzhi();
            this.fazhengjiguan = GlobalVariable4Shualian.getInstance().getFazhengjiguan();
            this.youxiaoqixian = GlobalVariable4Shualian.getInstance().getYouxiaoqixian();
            this.xiangshidu = GlobalVariable4Shualian.getInstance().getXiangshidu();
            this.str_json_personinfo = GlobalVariable4Shualian.getInstance().getPersonInfo_onserver();

            txt_xingming.setText(this.xingming);
            txt_xingbie.setText(this.xingbie);
            // Age is derived from the ID number through Utility.getAgeByIDcard, not from
            // chushengriqi.
            txt_nianling.setText(Integer.toString(Utility.getAgeByIDcard(this.shenfenzhenghaoma)));
            txt_shenfengzhenghao.setText(this.shenfenzhenghaoma);
            // The face photo is loaded from its temp file only when the session has a path. ZcData
            // later reads the same path into the img_r blob.
            if (!TextUtils.isEmpty(this.photo_rl_url)) {
                img_suifang_person_pic.setImageURI(Uri.fromFile(new File(this.photo_rl_url)));
            }
            //如果服务器上有人员信息，填充基本信息
            if (!TextUtils.isEmpty(this.str_json_personinfo)) {
                // Any failure in this block lands in the toast below and skips the rest of the
                // prefill. This includes an absent B0101, B0101_EXT or EXTDATA array, because
                // optJSONArray then returns null and length() throws.
                try {
                    JSONObject jo_person = new JSONObject(this.str_json_personinfo);
                    // Only the first B0101 entry is used. Its guid becomes personid_onserver, and
                    // its fields are turned into label codes.
                    if (jo_person.optJSONArray("B0101").length() > 0) {
                        this.personid_onserver = jo_person.optJSONArray("B0101").optJSONObject(0).optString("guid");
                        //处理人员标签
                        if ("1".equals(jo_person.optJSONArray("B0101").optJSONObject(0).optString("contract_states"))) {
                            // Codes 12 to 14 come from fixed fields: contract_states '1' adds 14,
                            // a non-empty auth_guid adds 12, and a non-empty pkrkid adds 13.
                            // optString returns '' for absent keys, so an absent field adds
                            // nothing.
                            this.labeldescript = this.labeldescript + "14,";
                        }
                        if (!"".equals(jo_person.optJSONArray("B0101").optJSONObject(0).optString("auth_guid"))) {
                            this.labeldescript = this.labeldescript + "12,";
                        }
                        if (!"".equals(jo_person.optJSONArray("B0101").optJSONObject(0).optString("pkrkid"))) {
                            this.labeldescript = this.labeldescript + "13,";
                        }
                        String json_key = "";
                        String json_value = "";
                        // Codes 1 to 11 come from ext1 to ext11, and each non-empty field appends
                        // its own index. For example, contract_states '1' plus non-empty ext1 and
                        // ext6 give '14,1,6,'.
                        for (int i_forlabel = 1; i_forlabel < 12; i_forlabel++) {
                            json_key = "ext" + i_forlabel;
                            try {
                                json_value = jo_person.optJSONArray("B0101").optJSONObject(0).optString(json_key);
                                if (!"".equals(json_value)) labeldescript = labeldescript + i_forlabel + ",";
                            } catch (Exception e) {
                                continue;
                            }
                        }
                        // b0101_21 overrides the session's sex only when it is present: '1' gives
                        // 男 and any other non-empty value gives 女. The new value also becomes the
                        // xingbie that Comdata saves.
                        if (!TextUtils.isEmpty(jo_person.optJSONArray("B0101").optJSONObject(0).optString("b0101_21"))) {
                            if ("1".equals(jo_person.optJSONArray("B0101").optJSONObject(0).optString("b0101_21"))) {
                                xingbie = "男";
                                txt_xingbie.setText("男");
                            } else {
                                xingbie = "女";
                                txt_xingbie.setText("女");
                            }
                        }
                    }
                    // Called even when B0101 is empty, in which case labelPerson returns at once
                    // on the empty string.
                    labelPerson(this.labeldescript);

                    String shengao = "";
                    String tizhong = "";
                    String congbuxiyan = "";
                    String buyinjiu = "";
                    String yongyaoqingkong = "";
                    // Height SG and weight TZ from the first B0101_EXT entry feed the BMI text.
                    // They are also written into the input fields below, whose watchers compute
                    // BMI again.
                    if (jo_person.optJSONArray("B0101_EXT").length() > 0) {
                        shengao = jo_person.optJSONArray("B0101_EXT").optJSONObject(0).optString("SG");
                        tizhong = jo_person.optJSONArray("B0101_EXT").optJSONObject(0).optString("TZ");
                        Utility.countBMI(shengao, tizhong, txt_tizhizhishu);
                    }
                    // From the first EXTDATA entry, rxyl and ryjl feed the never-smokes and
                    // never-drinks boxes. yyqk is a medication string in the same '#f#'/'#l#'
                    // format that setMedicalList parses.
                    if (jo_person.optJSONArray("EXTDATA").length() > 0) {
                        congbuxiyan = jo_person.optJSONArray("EXTDATA").optJSONObject(0).optString("rxyl");
                        buyinjiu = jo_person.optJSONArray("EXTDATA").optJSONObject(0).optString("ryjl");
                        yongyaoqingkong = jo_person.optJSONArray("EXTDATA").optJSONObject(0).optString("yyqk");
                    }
                    this.edt_shengao.setText(shengao);
                    this.edt_tizhong.setText(tizhong);
                    // A box is ticked only when the value parses to exactly 0. The fallback passed
                    // to str2int is -1, so an empty value leaves the box unticked. Ticking runs
                    // the checkbox listener, which hides the matching layout when its fields are
                    // empty.
                    if (Utility.str2int(congbuxiyan, -1) == 0) {
                        this.ckb_congbuxiyan.setChecked(true);
                    }
                    if (Utility.str2int(buyinjiu, -1) == 0) {
                        this.ckb_buyinjiu.setChecked(true);
                    }
                    if (!TextUtils.isEmpty(yongyaoqingkong)) {
                        setMedicalList(yongyaoqingkong);
                    }
                } catch (Exception e1) {
                    Toast.makeText(this,"3.0的服务对象基本信息解析错误", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The similarity badge shows '???' on grey for the codes '-2' and '-3'. Any other value is
        // shown as the score text on pink.
        final TextView txt_xiangshidu = (TextView) findViewById(R.id.txt_xiangshidu);
        if (this.xiangshidu.equals("-2") || this.xiangshidu.equals("-3")) {
            txt_xiangshidu.setText("???");
            txt_xiangshidu.setTextColor(Color.parseColor("#FFFFFF"));
            txt_xiangshidu.setBackgroundColor(Color.parseColor("#c0c0c0"));
        } else {
            txt_xiangshidu.setText(this.xiangshidu);
            txt_xiangshidu.setTextColor(Color.parseColor("#FFFFFF"));
            txt_xiangshidu.setBackgroundColor(Color.parseColor("#FF4081"));
        }
        ImageButton btn_exit = (ImageButton) findViewById(R.id.btn_suifang_exit);
        // Exit asks for confirmation only while a session is live, judged by a non-empty name in
        // the session singleton. Otherwise it leaves at once, to the local list or to online
        // navigation depending on DIRECTION.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(GlobalVariable4Shualian.getInstance().getXingming())) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(SuiFangActivity.this)
                            .setTitle(SuiFangActivity.this.getApplicationContext().getString(R.string.alert_info))
                            .setMessage("是否退出本次面访？\n\n当前服务对象：" + GlobalVariable4Shualian.getInstance().getXingming())
                            .setCancelable(false)
                            .setNegativeButton("继续本次面访", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("退出本次面访", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Leaving the visit discards it: the session is reset and the
                                    // temp directory holding the captured photos is deleted.
                                    // Nothing of this visit remains unless it was saved.
                                    GlobalVariable4Shualian.getInstance().reset();
                                    Utility.deleteDir(GlobalVariable4Shualian.PATH_LXKJ_TEMP);
                                    dialog.dismiss();
                                    Intent it_onlineNav = new Intent(SuiFangActivity.this.getApplicationContext(), OnlineNavigationActivity.class);
                                    finish();
                                    startActivity(it_onlineNav);
                                }
                            });
                    dlg.show();
                } else {
                    if (SuiFangActivity.this.str_direction.equals("LocaldataListActivity")) {
                        Intent it_localDataList = new Intent(SuiFangActivity.this.getApplicationContext(), LocaldataListActivity.class);
                        startActivity(it_localDataList);
                    } else {
                        Intent it_onlineNav = new Intent(SuiFangActivity.this.getApplicationContext(), OnlineNavigationActivity.class);
                        startActivity(it_onlineNav);
                    }
                    finish();
                }
            }
        });

        // The add button only opens the popup menu. Picking hypertension, diabetes or insulin from
        // it opens the medication form through the listener set in iniControl.
        this.btn_addMedical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        this.btn_baocunbendi = (Button) findViewById(R.id.btn_baocunbendi);
        this.btn_baocunbendi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String jsonData = Comdata(); //从界面取数据，组成JSON字符串
                // Validation runs on the JSON just built rather than on the widgets, so it checks
                // exactly the values that would be saved. An empty result means the form may be
                // stored.
                final String confirmOK_VALID = SuiFangActivity.this.valid_ui_data(jsonData);
                // Any message blocks the save: the dialog lists every failed rule, and the handler
                // returns without writing anything.
                if (!TextUtils.isEmpty(confirmOK_VALID)) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(SuiFangActivity.this)
                            .setCancelable(false)
                            .setTitle("数据校验")
                            .setMessage(confirmOK_VALID)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dlg.show();
                    return;
                }

                // The session reset and temp directory removal must come after ZcData succeeds,
                // because ZcData reads the photo files from those paths. On failure ZcData shows
                // a toast and the user stays on the form with the session intact.
                if (ZcData(jsonData)) {
                    GlobalVariable4Shualian.getInstance().reset();
                    Utility.deleteDir(GlobalVariable4Shualian.PATH_LXKJ_TEMP);
                    Toast.makeText(getApplicationContext(), "暂存数据保存成功，请联网后及时上传", Toast.LENGTH_SHORT).show();
                    Intent it_localdatalistActivity = new Intent(SuiFangActivity.this.getApplicationContext(), LocaldataListActivity.class);
                    startActivity(it_localdatalistActivity);
                    finish();
                }
            }
        });
    }

    /**
     * Loads one stored row by id and fills the form from it. An empty id does nothing. A query
     * failure shows a toast and leaves the form unfilled, because str_jsonData stays empty.
     */
    private void iniFromDB(String recordID) {
        String str_jsonData = "";
        byte[] bytes_face_r = null;
        if (TextUtils.isEmpty(recordID)) {
            return;
        }
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The id is bound as a query parameter. Of the columns selected, only content and
            // img_r are read.
            cursor = db.rawQuery("select id,content,x_date,owner,xm,sfz,img_r from T_JKK_XX where id=?", new String[]{recordID});
            // If several rows matched, each pass overwrites the values, so the last row read wins.
            while (cursor.moveToNext()) {
                str_jsonData = cursor.getString(cursor.getColumnIndex("content"));
                bytes_face_r = cursor.getBlob(cursor.getColumnIndex("img_r"));
            }
        } catch (Exception ex) {
            Toast.makeText(SuiFangActivity.this, "数据库读取错误", Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor and the database are closed before the widgets are filled. fillui and the
            // photo decode work only on values already copied out.
            db.close();
        }
        // img_r holds the face photo bytes written by ZcData, and createFromStream decodes them
        // into a drawable. A null blob keeps the current image.
        if (bytes_face_r != null) {
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes_face_r);
            Drawable drawable_face_r = Drawable.createFromStream( stream, "img");
            img_suifang_person_pic.setImageDrawable(drawable_face_r);
        }
        if (!TextUtils.isEmpty(str_jsonData)) {
            fillui(str_jsonData);
        }
    }

    /**
     * Adds one coloured chip per known code to ll_person_lable, in the order the codes appear.
     * '12' 面 and '13' 贫 are yellow, '14' 约 dark green, '6', '1' and '2' pink, '3', '8' and '9'
     * blue, '4' and '10' green, '7' and '11' purple. Unknown codes, 5 included, add nothing. Chips
     * are appended; the container is not cleared first.
     */
    private void labelPerson(String descript) {
        if (TextUtils.isEmpty(descript)) return;
        final String PEOPLE_COLOR_SFS = "#FFBD21";      // 黄色
        final String PEOPLE_COLOR_GXY_OLD = "#FF4081";  // 粉色
        final String PEOPLE_COLOR_TNB_INFEC = "#47AAE3"; // 蓝色
        final String PEOPLE_COLOR_OTHERS = "#99cc00";   // 绿色
        final String PEOPLE_COLOR_WO_LH = "#ea00ff";    // 紫色
        final String PEOPLE_COLOR_QY = "#90b842";       // 墨绿 已签约
        // split drops the empty piece left by the final comma. For example, '14,1,6,' yields the
        // three codes 14, 1 and 6, which give the chips 约, 高 and 老.
        String source[] = descript.split(",");
        if (source.length > 0) {
            for (int i = 0; i < source.length; i++) {
                if ("12".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "面", PEOPLE_COLOR_SFS);//面访
                } else if ("13".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "贫", PEOPLE_COLOR_SFS);//贫困
                } else if ("14".equals(source[i])) {//已签约
                    LableUtil.addLable(this, this.ll_person_lable, "约", PEOPLE_COLOR_QY);
                } else if ("6".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "老", PEOPLE_COLOR_GXY_OLD);
                } else if ("1".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "高", PEOPLE_COLOR_GXY_OLD);
                } else if ("2".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "糖", PEOPLE_COLOR_GXY_OLD);
                } else if ("3".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "精", PEOPLE_COLOR_TNB_INFEC);
                } else if ("8".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "慢", PEOPLE_COLOR_TNB_INFEC);
                } else if ("9".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "肺", PEOPLE_COLOR_TNB_INFEC);
                } else if ("4".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "儿", PEOPLE_COLOR_OTHERS);
                } else if ("10".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "弱", PEOPLE_COLOR_OTHERS);
                } else if ("7".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "孕", PEOPLE_COLOR_WO_LH);
                } else if ("11".equals(source[i])) {
                    LableUtil.addLable(this, this.ll_person_lable, "危", PEOPLE_COLOR_WO_LH);
                }
            }
        }
    }

    /**
     * Inverse of Comdata: reads the stored JSON back into fields and widgets. Any exception ends
     * the method silently, so the widgets after the failing step keep their current values.
     */
    private void fillui(String str) {
        try {
            JSONObject jo = new JSONObject(str);

            this.xingming = jo.optString("xingming");
            this.shenfenzhenghaoma = jo.optString("shenfenzhenghaoma");
            this.chushengriqi = jo.optString("chushengriqi");
            this.zhuzhi = jo.optString("zhuzhi");
            this.xingbie = jo.optString("xingbie");
            this.minzu = jo.optString("minzu");
            this.fazhengjiguan = jo.optString("fazhengjiguan");
            this.youxiaoqixian = jo.optString("youxiaoqixian");
            this.xiangshidu = jo.optString("xiangshidu");
            this.labeldescript = jo.optString("labledescript");
            // Comdata stored parentid, the name and the ID number through AesUtil.encrypt. Here
            // they go back through AesUtil.decrypt with the same key string before display. An
            // empty parentid is left empty.
            this.personid_onserver = jo.optString("parentid");

            if (!TextUtils.isEmpty(this.personid_onserver)) {
                this.personid_onserver = AesUtil.decrypt(this.personid_onserver, "AES_KEY_16_CHARS");
            }
            this.xingming = AesUtil.decrypt(this.xingming, "AES_KEY_16_CHARS");
            this.shenfenzhenghaoma = AesUtil.decrypt(this.shenfenzhenghaoma, "AES_KEY_16_CHARS");

            txt_xingming.setText(this.xingming);
            txt_xingbie.setText(this.xingbie);
            // Age is recomputed from the decrypted ID number rather than read from the record.
            txt_nianling.setText(Integer.toString(Utility.getAgeByIDcard(this.shenfenzhenghaoma)));
            txt_shenfengzhenghao.setText(this.shenfenzhenghaoma);

            edt_shengao.setText(jo.optString("shengao")); //身高
            edt_tizhong.setText(jo.optString("tizhong")); //体重
            edt_shousuoya.setText(jo.optString("shousuoya")); //收缩压
            edt_shuzhangya.setText(jo.optString("shuzhangya")); //舒张压
            edt_xinlv.setText(jo.optString("xinlv")); //心率
            edt_lianxidianhua.setText(jo.optString("lianxidianhua")); //联系电话

            // BMI is recomputed from the restored text. The height and weight watchers also fire
            // on setText and compute it as well.
            Utility.countBMI(edt_shengao.getText().toString(), edt_tizhong.getText().toString(), txt_tizhizhishu); //体质指数

            edt_gxy_zhengzhuang.setText(jo.optString("gxy_zhengzhuang"));
            edt_gxy_yaowufucongxing.setText(jo.optString("gxy_yaowufucongxing"));
            edt_gxy_yaowubuliangfanying.setText(jo.optString("gxy_yaowubuliangfanying"));
            // The adverse-reaction picker stores '1 无' or '2 有', so a leading '2' means a reaction
            // was recorded and its description panel must be shown. Otherwise the panel keeps its
            // layout visibility.
            if (jo.optString("gxy_yaowubuliangfanying").startsWith("2")) {
                ll_gxy_yaowubuliangfanying.setVisibility(View.VISIBLE);
            }
            edt_gxy_yaowubuliangfanying_dsc.setText(jo.optString("gxy_yaowubuliangfanying_dsc"));
            edt_gxy_cicisuifangfenlei.setText(jo.optString("gxy_cicisuifangfenlei"));

            edt_tnb_kongfuxuetang.setText(jo.optString("tnb_kongfuxuetang"));
            edt_tnb_canghouxuetang.setText(jo.optString("tnb_canghouxuetang"));
            edt_tnb_zhengzhuang.setText(jo.optString("tnb_zhengzhuang"));
            edt_tnb_zubeidongmaibodong.setText(jo.optString("tnb_zubeidongmaibodong"));
            edt_tnb_yaowufucongxing.setText(jo.optString("tnb_yaowufucongxing"));
            edt_tnb_yaowubuliangfanying.setText(jo.optString("tnb_yaowubuliangfanying"));
            if (jo.optString("tnb_yaowubuliangfanying").startsWith("2")) {
                ll_tnb_yaowubuliangfanying.setVisibility(View.VISIBLE);
            }
            edt_tnb_yaowubuliangfanying_dsc.setText(jo.optString("tnb_yaowubuliangfanying_dsc"));
            edt_tnb_dixuetangfangying.setText(jo.optString("tnb_dixuetangfangying"));
            edt_tnb_cicisuifangfenlei.setText(jo.optString("tnb_cicisuifangfenlei"));
            // Medication rows of all three types are stored under tnb_yongyaoqingkong.
            // setMedicalList returns at once on ''.
            setMedicalList(jo.optString("tnb_yongyaoqingkong"));
            edt_suifangbeizhu.setText(jo.optString("suifangbeizhu"));

            edt_xiyanxianzhuang.setText(jo.optString("xiyanxianzhuang"));
            edt_xiyankongzhimubiao.setText(jo.optString("xiyankongzhimubiao"));
            edt_yinjiuxianzhuang.setText(jo.optString("yinjiuxianzhuang"));
            edt_yinjiukongzhimubiao.setText(jo.optString("yinjiukongzhimubiao"));
            edt_yundongpinlv.setText(jo.optString("yundongpinlv"));
            edt_yundongqiangdu.setText(jo.optString("yundongqiangdu"));
            edt_yundongmubiaopindu.setText(jo.optString("yundongmubiaopindu"));
            edt_mubiaoyundongqiangdu.setText(jo.optString("mubiaoyundongqiangdu"));
            edt_sheyanxianzhuang.setText(jo.optString("sheyanxianzhuang"));
            edt_sheyanmubiao.setText(jo.optString("sheyanmubiao"));
            edt_zhushixianzhuang.setText(jo.optString("zhushixianzhuang"));
            edt_zhushimubiao.setText(jo.optString("zhushimubiao"));

            // 生活方式指导
            edt_xinlitiaozheng.setText(jo.optString("xinlitiaozheng"));
            edt_zunyixingwei.setText(jo.optString("zunyixingwei"));

            // Status '1' ticks the section box and opens its panel. setChecked runs the box's
            // change listener only when the state actually changes, and that listener also updates
            // the section flag.
            ckb_gxy_suifang.setChecked(jo.optString("gxysfInfo_status").equals("1"));
            if (ckb_gxy_suifang.isChecked()) {
                ll_gxy_suifang.setVisibility(View.VISIBLE);
            } else {
                ll_gxy_suifang.setVisibility(View.GONE);
            }
            ckb_tnb_suifang.setChecked(jo.optString("tnbsfInfo_status").equals("1"));
            if (ckb_tnb_suifang.isChecked()) {
                ll_tnb_suifang.setVisibility(View.VISIBLE);
            } else {
                ll_tnb_suifang.setVisibility(View.GONE);
            }

            // 生活方式指导
            this.ckb_shenghuofangshizhidao.setChecked(jo.optBoolean("shenghuofangshizhidao_status"));
            // Each lifestyle box is set twice: first from optBoolean, then in the branch from
            // getBoolean on the same key. The second call matches the first, so the listener runs
            // at most once, and the layout visibility is then set explicitly.
            if (jo.getBoolean("shenghuofangshizhidao_status")) {
                this.ckb_shenghuofangshizhidao.setChecked(true);
                this.ll_shenghuofangshizhidao.setVisibility(View.VISIBLE);
            } else {
                this.ckb_shenghuofangshizhidao.setChecked(false);
                this.ll_shenghuofangshizhidao.setVisibility(View.GONE);
            }
            // 从不吸烟
            this.ckb_congbuxiyan.setChecked(jo.optBoolean("congbuxiyan_status"));
            if (jo.getBoolean("congbuxiyan_status")) {
                this.ckb_congbuxiyan.setChecked(true);
                this.smoke_layout.setVisibility(View.GONE);
            } else {
                this.ckb_congbuxiyan.setChecked(false);
                this.smoke_layout.setVisibility(View.VISIBLE);
            }
            // 不饮酒
            this.ckb_buyinjiu.setChecked(jo.optBoolean("buyinjiu_status"));
            if (jo.getBoolean("buyinjiu_status")) {
                this.ckb_buyinjiu.setChecked(true);
                this.drink_layout.setVisibility(View.GONE);
            } else {
                this.ckb_buyinjiu.setChecked(false);
                this.drink_layout.setVisibility(View.VISIBLE);
            }
            // 不运动
            this.ckb_shifouyundong.setChecked(jo.optBoolean("buyundong_status"));
            if (jo.getBoolean("buyundong_status")) {
                this.ckb_shifouyundong.setChecked(true);
                this.sport_layout.setVisibility(View.GONE);
            } else {
                this.ckb_shifouyundong.setChecked(false);
                this.sport_layout.setVisibility(View.VISIBLE);
            }
            // Chips for the stored label codes are drawn last, so a failure earlier in this method
            // leaves the label row empty.
            labelPerson(jo.optString("labledescript"));
        } catch (Exception e) {
        }
    }

    /**
     * Builds the JSON string saved as the row content. Its keys must match those read in fillui
     * and checked in valid_ui_data. Identity values come from fields set at load time; everything
     * else is the widget text at the moment of the call. On an exception, the keys added so far
     * are kept and that partial JSON is returned.
     */
    private String Comdata() {
        JSONObject jo_out = new JSONObject();
        try {
            // The name, the ID number and the server person id go through AesUtil.encrypt with a
            // fixed key string. fillui decrypts the same three keys, so both places must use the
            // same key string.
            String enc_xingming = AesUtil.encrypt(this.xingming, "AES_KEY_16_CHARS");
            String enc_shenfenzhenghaoma = AesUtil.encrypt(this.shenfenzhenghaoma, "AES_KEY_16_CHARS");
            String enc_personid = this.personid_onserver;
            // An empty person id is stored as '' without encryption. This matches the guard in
            // fillui that skips decryption for ''.
            if (!TextUtils.isEmpty(this.personid_onserver)) {
                enc_personid = AesUtil.encrypt(this.personid_onserver, "AES_KEY_16_CHARS");
            }
            jo_out.put("xingming", enc_xingming);
            jo_out.put("shenfenzhenghaoma", enc_shenfenzhenghaoma);
            jo_out.put("chushengriqi", this.chushengriqi);
            jo_out.put("zhuzhi", this.zhuzhi);
            jo_out.put("xingbie", this.xingbie);
            jo_out.put("minzu", this.minzu);
            jo_out.put("fazhengjiguan", this.fazhengjiguan);
            jo_out.put("youxiaoqixian", this.youxiaoqixian);
            jo_out.put("xiangshidu", this.xiangshidu);

            jo_out.put("shengao", edt_shengao.getText().toString());
            jo_out.put("tizhong", edt_tizhong.getText().toString());
            jo_out.put("shousuoya", edt_shousuoya.getText().toString());
            jo_out.put("shuzhangya", edt_shuzhangya.getText().toString());
            jo_out.put("xinlv", edt_xinlv.getText().toString());
            jo_out.put("lianxidianhua", edt_lianxidianhua.getText().toString());

            jo_out.put("gxy_zhengzhuang", edt_gxy_zhengzhuang.getText().toString());
            jo_out.put("gxy_yaowufucongxing", edt_gxy_yaowufucongxing.getText().toString());
            jo_out.put("gxy_yaowubuliangfanying", edt_gxy_yaowubuliangfanying.getText().toString());
            jo_out.put("gxy_yaowubuliangfanying_dsc", edt_gxy_yaowubuliangfanying_dsc.getText().toString());
            jo_out.put("gxy_cicisuifangfenlei", edt_gxy_cicisuifangfenlei.getText().toString());
            // The section status is saved as the string '1' or '0', taken from the checkbox
            // itself. valid_ui_data and fillui both compare it against '1'.
            jo_out.put("gxysfInfo_status", ckb_gxy_suifang.isChecked() ? "1" : "0");

            jo_out.put("tnb_kongfuxuetang", edt_tnb_kongfuxuetang.getText().toString());
            jo_out.put("tnb_canghouxuetang", edt_tnb_canghouxuetang.getText().toString());
            jo_out.put("tnb_zhengzhuang", edt_tnb_zhengzhuang.getText().toString());
            jo_out.put("tnb_zubeidongmaibodong", edt_tnb_zubeidongmaibodong.getText().toString());
            jo_out.put("tnb_yaowufucongxing", edt_tnb_yaowufucongxing.getText().toString());
            jo_out.put("tnb_yaowubuliangfanying", edt_tnb_yaowubuliangfanying.getText().toString());
            jo_out.put("tnb_yaowubuliangfanying_dsc", edt_tnb_yaowubuliangfanying_dsc.getText().toString());
            jo_out.put("tnb_dixuetangfangying", edt_tnb_dixuetangfangying.getText().toString());
            jo_out.put("tnb_cicisuifangfenlei", edt_tnb_cicisuifangfenlei.getText().toString());
            // Serialised medication rows; for example, one hypertension row gives
            // 'A#f#2#f#1片#f#1#l#'.
            jo_out.put("tnb_yongyaoqingkong", getMedicalList());
            jo_out.put("suifangbeizhu", edt_suifangbeizhu.getText().toString());
            jo_out.put("tnbsfInfo_status", ckb_tnb_suifang.isChecked() ? "1" : "0");

            jo_out.put("xiyanxianzhuang", edt_xiyanxianzhuang.getText().toString());
            jo_out.put("xiyankongzhimubiao", edt_xiyankongzhimubiao.getText().toString());
            jo_out.put("yinjiuxianzhuang", edt_yinjiuxianzhuang.getText().toString());
            jo_out.put("yinjiukongzhimubiao", edt_yinjiukongzhimubiao.getText().toString());
            jo_out.put("yundongpinlv", edt_yundongpinlv.getText().toString());
            jo_out.put("yundongqiangdu", edt_yundongqiangdu.getText().toString());
            jo_out.put("yundongmubiaopindu", edt_yundongmubiaopindu.getText().toString());
            jo_out.put("mubiaoyundongqiangdu", edt_mubiaoyundongqiangdu.getText().toString());
            jo_out.put("sheyanxianzhuang", edt_sheyanxianzhuang.getText().toString());
            jo_out.put("sheyanmubiao", edt_sheyanmubiao.getText().toString());
            jo_out.put("zhushixianzhuang", edt_zhushixianzhuang.getText().toString());
            jo_out.put("zhushimubiao", edt_zhushimubiao.getText().toString());
            jo_out.put("xinlitiaozheng", edt_xinlitiaozheng.getText().toString());
            jo_out.put("zunyixingwei", edt_zunyixingwei.getText().toString());

            // The four lifestyle flags are saved as JSON booleans, not strings, because fillui
            // reads them with optBoolean and getBoolean.
            jo_out.put("shenghuofangshizhidao_status", this.ckb_shenghuofangshizhidao_status);
            jo_out.put("congbuxiyan_status", this.ckb_congbuxiyan_status);
            jo_out.put("buyinjiu_status", this.ckb_buyinjiu_status);
            jo_out.put("buyundong_status", this.ckb_buyundong_status);
            jo_out.put("parentid", enc_personid); //服务器上的人员ID
            jo_out.put("userid", UserManage.getUserInfo(getApplicationContext()).getUserId()); //用户ID
            // The photo keys hold the fixed strings '1' to '4'. The images themselves are written
            // by ZcData as blobs into img_z, img_f, img_t and img_r.
            jo_out.put("photo_z", "1");
            jo_out.put("photo_f", "2");
            jo_out.put("photo_t", "3");
            jo_out.put("photo_r", "4");
            jo_out.put("labledescript", this.labeldescript);
            // The session address is expected as 'latitude,longitude'; for '30.5,114.3', latitude
            // is '30.5' and longitude is '114.3'. A value without a comma still stores latitude
            // but throws on the next line, so longitude and version are left out of the returned
            // JSON.
            jo_out.put("latitude", GlobalVariable4Shualian.getInstance().getLocalAddress().split(",")[0]);
            jo_out.put("longitude", GlobalVariable4Shualian.getInstance().getLocalAddress().split(",")[1]);
            // version is stored as a number. The log line only reports how many keys were written.
            jo_out.put("version", 1);
            Log.i("JsonData", "------------------------: " + jo_out.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo_out.toString();
    }

    /**
     * Looks up every widget and attaches all watchers, pickers and checkbox listeners. It runs
     * before any value is filled in, so the watchers also react to the setText calls made by
     * fillui and by the onCreate prefill.
     */
    private void iniControl() {
        this.txt_xingming = (TextView) findViewById(R.id.txt_xingming);
        this.txt_xingbie = (TextView) findViewById(R.id.txt_xingbie);
        this.txt_nianling = (TextView) findViewById(R.id.txt_nianling);
        this.txt_shenfengzhenghao = (TextView) findViewById(R.id.txt_shenfenzhenghao);
        this.txt_tizhizhishu = (TextView) findViewById(R.id.txt_tizhizhishu);

        this.edt_shengao = (EditText) findViewById(R.id.edt_shengao);
        this.edt_tizhong = (EditText) findViewById(R.id.edt_tizhong);
        this.edt_shousuoya = (EditText) findViewById(R.id.edt_shousuoya);
        this.edt_shuzhangya = (EditText) findViewById(R.id.edt_shuzhangya);
        this.edt_xinlv = (EditText) findViewById(R.id.edt_xinlv);
        this.edt_lianxidianhua = (EditText) findViewById(R.id.edt_lianxidianhua);
        this.edt_suifangbeizhu = (EditText) findViewById(R.id.edt_suifangbeizhu);

        this.ckb_gxy_suifang = (CheckBox) findViewById(R.id.ckb_gxy_suifang);
        this.ll_gxy_suifang = (LinearLayout) findViewById(R.id.ll_gxy_suifang);
        this.edt_gxy_zhengzhuang = (EditText) findViewById(R.id.edt_gxy_zhengzhuang);
        this.ll_gxy_yaowubuliangfanying = (LinearLayout) findViewById(R.id.ll_gxy_yaowubuliangfanying);
        this.edt_gxy_yaowufucongxing = (EditText) findViewById(R.id.edt_gxy_yaowufucongxing);
        this.edt_gxy_yaowubuliangfanying = (EditText) findViewById(R.id.edt_gxy_yaowubuliangfanying);
        this.edt_gxy_yaowubuliangfanying_dsc = (EditText) findViewById(R.id.edt_gxy_yaowubuliangfanying_dsc);
        this.edt_gxy_cicisuifangfenlei = (EditText) findViewById(R.id.edt_gxy_cicisuifangfenlei);

        this.img_suifang_person_pic = (ImageView) findViewById(R.id.img_suifang_person_pic);
        // photo_rl_url is still '' here, because onCreate reads the session after this method. The
        // real photo is set later by onCreate or by iniFromDB.
        this.img_suifang_person_pic.setImageURI(Uri.fromFile(new File(this.photo_rl_url)));

        this.btn_baocunbendi = (Button) findViewById(R.id.btn_baocunbendi);

        // 糖尿病随访
        this.ckb_tnb_suifang = (CheckBox) findViewById(R.id.ckb_tnb_suifang);
        this.ll_tnb_suifang = (LinearLayout) findViewById(R.id.ll_tnb_suifang);
        this.edt_tnb_kongfuxuetang = (EditText) findViewById(R.id.edt_tnb_kongfuxuetang);
        this.edt_tnb_canghouxuetang = (EditText) findViewById(R.id.edt_tnb_canghouxuetang);
        this.edt_tnb_zhengzhuang = (EditText) findViewById(R.id.edt_tnb_zhengzhuang);
        this.edt_tnb_zubeidongmaibodong = (EditText) findViewById(R.id.edt_tnb_zubeidongmaibodong);
        this.edt_tnb_yaowufucongxing = (EditText) findViewById(R.id.edt_tnb_yaowufucongxing);
        this.edt_tnb_yaowubuliangfanying = (EditText) findViewById(R.id.edt_tnb_yaowubuliangfanying);
        this.ll_tnb_yaowubuliangfanying = (LinearLayout) findViewById(R.id.ll_tnb_yaowubuliangfanying);
        this.edt_tnb_yaowubuliangfanying_dsc = (EditText) findViewById(R.id.edt_tnb_yaowubuliangfanying_dsc);
        this.edt_tnb_dixuetangfangying = (EditText) findViewById(R.id.edt_tnb_dixuetangfangying);
        this.edt_tnb_cicisuifangfenlei = (EditText) findViewById(R.id.edt_tnb_cicisuifangfenlei);

        // 生活方式指导
        this.ckb_shenghuofangshizhidao = (CheckBox) findViewById(R.id.ckb_shenghuofangshizhidao);
        this.ll_shenghuofangshizhidao = (LinearLayout) findViewById(R.id.ll_shenghuofangshizhidao);
        this.ckb_congbuxiyan = (CheckBox) findViewById(R.id.ckb_congbuxiyan);
        this.ckb_buyinjiu = (CheckBox) findViewById(R.id.ckb_buyinjiu);
        this.ckb_shifouyundong = (CheckBox) findViewById(R.id.ckb_shifouyundong);
        this.edt_xiyanxianzhuang = (EditText) findViewById(R.id.edt_xiyanxianzhuang);
        this.edt_xiyankongzhimubiao = (EditText) findViewById(R.id.edt_xiyankongzhimubiao);
        this.edt_yinjiuxianzhuang = (EditText) findViewById(R.id.edt_yinjiuxianzhuang);
        this.edt_yinjiukongzhimubiao = (EditText) findViewById(R.id.edt_yinjiukongzhimubiao);
        this.edt_yundongpinlv = (EditText) findViewById(R.id.edt_yundongpinlv);
        this.edt_yundongqiangdu = (EditText) findViewById(R.id.edt_yundongqiangdu);
        this.edt_yundongmubiaopindu = (EditText) findViewById(R.id.edt_yundongmubiaopindu);
        this.edt_mubiaoyundongqiangdu = (EditText) findViewById(R.id.edt_mubiaoyundongqiangdu);
        this.edt_sheyanxianzhuang = (EditText) findViewById(R.id.edt_sheyanxianzhuang);
        this.edt_sheyanmubiao = (EditText) findViewById(R.id.edt_sheyanmubiao);
        this.edt_zhushixianzhuang = (EditText) findViewById(R.id.edt_zhushixianzhuang);
        this.edt_zhushimubiao = (EditText) findViewById(R.id.edt_zhushimubiao);

        //生活方式指导里面的子布局
        this.smoke_layout = (LinearLayout) findViewById(R.id.smoke_layout);
        this.drink_layout = (LinearLayout) findViewById(R.id.drink_layout);
        this.sport_layout = (LinearLayout) findViewById(R.id.sport_layout);

        this.edt_xinlitiaozheng = (EditText) findViewById(R.id.edt_xinlitiaozheng);
        this.edt_zunyixingwei = (EditText) findViewById(R.id.edt_zunyixingwei);

        this.btn_back = (ImageButton) findViewById(R.id.btn_back);
        this.ll_person_lable = (LinearLayout) findViewById(R.id.ll_person_label);
        this.btn_addMedical = (TextView) findViewById(R.id.btn_add_medical);

        // The popup is anchored to the add text and takes its three entries from pop_medical_menu.
        // Its click listener is attached near the end of this method.
        this.popupMenu = new PopupMenu(this, this.btn_addMedical);
        popupMenu.getMenuInflater().inflate(R.menu.pop_medical_menu, popupMenu.getMenu());

        this.edt_shousuoya.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Systolic pressure from 90 to 140 inclusive is drawn in cpb_blue, and
                    // anything else in colorAccent, e.g. 150 or 85. Empty or non-integer text
                    // throws NumberFormatException, which is caught, so the colour stays as it
                    // was.
                    int shousuo = Integer.parseInt(edt_shousuoya.getText().toString());
                    if (shousuo < 90 || shousuo > 140) {
                        edt_shousuoya.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_shousuoya.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.edt_shuzhangya.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Diastolic pressure from 60 to 90 inclusive counts as normal, so 95 is
                    // flagged. A parse failure leaves the colour unchanged.
                    int shuzhang = Integer.parseInt(edt_shuzhangya.getText().toString());
                    if (shuzhang < 60 || shuzhang > 90) {
                        edt_shuzhangya.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_shuzhangya.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.edt_xinlv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Heart rate from 60 to 100 inclusive is normal; 58 or 110 are flagged.
                    int xinlv = Integer.parseInt(edt_xinlv.getText().toString());
                    if (xinlv < 60 || xinlv > 100) {
                        edt_xinlv.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_xinlv.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.edt_shengao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Editable etb = edt_shengao.getText();
                    // Height from 50 to 250 inclusive is normal. A decimal such as 170.5 fails the
                    // integer parse and keeps its colour.
                    if (Integer.parseInt(etb.toString()) < 50 || Integer.parseInt(etb.toString()) > 250) {
                        edt_shengao.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_shengao.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // BMI is recomputed on every change, outside the try, so it runs even when the
                // range check failed to parse the text.
                Utility.countBMI(edt_shengao.getText().toString(), edt_tizhong.getText().toString(), txt_tizhizhishu);
            }
        });

        this.edt_tizhong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Weight uses str2int with fallback 0 rather than a try block. The range 2 to 100
                // inclusive is normal, so 120 is flagged. Clearing the field skips the colour
                // change but still recomputes BMI.
                if (s.length() > 0) {
                    if (Utility.str2int(s.toString(), 0) < 2 || Utility.str2int(s.toString(), 0) > 100) {
                        edt_tizhong.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_tizhong.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                }
                Utility.countBMI(edt_shengao.getText().toString(), edt_tizhong.getText().toString(), txt_tizhizhishu);
            }
        });

        this.edt_tnb_kongfuxuetang.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Editable edtable = edt_tnb_kongfuxuetang.getText();
                    // Fasting glucose from 3.89 to 6.10 inclusive is normal. It is parsed as a
                    // double, so 5.6 passes and 7.0 is flagged.
                    if ((Double.parseDouble(edtable.toString()) < 3.89) || (Double.parseDouble(edtable.toString()) > 6.10)) {
                        edt_tnb_kongfuxuetang.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_tnb_kongfuxuetang.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.edt_tnb_canghouxuetang.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Post-meal glucose has only an upper bound: values above 11.1 are flagged,
                    // and 11.1 itself is not.
                    if (Double.parseDouble(edt_tnb_canghouxuetang.getText().toString()) > 11.1) {
                        edt_tnb_canghouxuetang.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_tnb_canghouxuetang.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        //吸烟现状
        this.edt_xiyanxianzhuang.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // A current smoking value above 100 is flagged.
                    if (Integer.parseInt(edt_xiyanxianzhuang.getText().toString()) > 100) {
                        edt_xiyanxianzhuang.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_xiyanxianzhuang.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.edt_xiyankongzhimubiao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The smoking target is flagged when it exceeds the current value: with
                    // current 10, target 12 is flagged and target 10 is not. The check runs only
                    // when the target field changes, and both fields must parse; Short.parseShort
                    // throws above 32767.
                    Short xianzhuang = Short.parseShort(edt_xiyanxianzhuang.getText().toString());
                    int mubiao = Integer.parseInt(edt_xiyankongzhimubiao.getText().toString());
                    if (mubiao > xianzhuang) {
                        edt_xiyankongzhimubiao.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_xiyankongzhimubiao.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // 饮酒控制目标
        this.edt_yinjiukongzhimubiao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String jiuxianzhuang = edt_yinjiuxianzhuang.getText().toString();
                try {
                    Short xianzhuang = Short.parseShort(jiuxianzhuang);
                    int mubiao = Integer.parseInt(edt_yinjiukongzhimubiao.getText().toString());
                    // Unlike smoking, the drinking target is flagged when it is greater than or
                    // equal to the current value, so current 2 with target 2 is flagged. Only this
                    // target field is watched, not the current drinking field.
                    if (mubiao >= xianzhuang) {
                        edt_yinjiukongzhimubiao.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_yinjiukongzhimubiao.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.edt_yundongpinlv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Short yundongpinlv = Short.parseShort(edt_yundongpinlv.getText().toString());
                    // An exercise frequency above 21 is flagged.
                    if (yundongpinlv > 21) {
                        edt_yundongpinlv.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_yundongpinlv.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.edt_yundongqiangdu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Short yundongqiangdu = Short.parseShort(edt_yundongqiangdu.getText().toString());
                    // An exercise intensity above 180 is flagged.
                    if (yundongqiangdu > 180) {
                        edt_yundongqiangdu.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_yundongqiangdu.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.edt_yundongmubiaopindu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Short yundongmubiaopindu = Short.parseShort(edt_yundongmubiaopindu.getText().toString());
                    // A target exercise frequency above 8 is flagged.
                    if (yundongmubiaopindu > 8) {
                        edt_yundongmubiaopindu.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_yundongmubiaopindu.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.edt_mubiaoyundongqiangdu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Short yundongmubiaoqiangdu = Short.parseShort(edt_mubiaoyundongqiangdu.getText().toString());
                    // A target exercise intensity above 120 is flagged.
                    if (yundongmubiaoqiangdu > 120) {
                        edt_mubiaoyundongqiangdu.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_mubiaoyundongqiangdu.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.edt_zhushixianzhuang.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Short zhushimin = 0;
                    Short zhushimax = 1500;
                    Editable etb = edt_zhushixianzhuang.getText();
                    // Staple intake from 0 to 1500 inclusive is normal. The lower bound catches
                    // negative input such as -5.
                    if ((Short.parseShort(etb.toString()) < zhushimin) || Short.parseShort(etb.toString()) > zhushimax) {
                        edt_zhushixianzhuang.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_zhushixianzhuang.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        this.edt_zhushimubiao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    Short zhushimubiaomin = 0;
                    Short zhushimubiaomax = 300;
                    Editable zhushimubiao = edt_zhushimubiao.getText();
                    // The staple food target range is 0–300 inclusive.
                    if ((Short.parseShort(zhushimubiao.toString()) < zhushimubiaomin) || Short.parseShort(zhushimubiao.toString()) > zhushimubiaomax) {
                        edt_zhushimubiao.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        edt_zhushimubiao.setTextColor(getResources().getColor(R.color.cpb_blue));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        //高血压随访 checkbox change
        this.ckb_gxy_suifang.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            // Ticking opens the hypertension panel. Unticking hides it directly only when the
            // symptom, adherence, adverse-reaction and classification fields are all empty.
            // Otherwise the box is ticked again, and the user must choose between clearing the
            // section and keeping it.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_gxy_suifang.setVisibility(View.VISIBLE);
                    ckb_gxysf_status = true;
                } else {
                    if (edt_gxy_zhengzhuang.getText().toString().isEmpty() && edt_gxy_yaowufucongxing.getText().toString().isEmpty() && edt_gxy_yaowubuliangfanying.getText().toString().isEmpty() && edt_gxy_cicisuifangfenlei.getText().toString().isEmpty()) {
                        ll_gxy_suifang.setVisibility(View.GONE);
                        ckb_gxysf_status = false;
                    } else {
                        // Re-ticking runs this listener again with isChecked true, so the panel
                        // stays visible and the flag stays true while the dialog is open.
                        ckb_gxy_suifang.setChecked(true);
                        (new AlertDialog.Builder(SuiFangActivity.this))
                                .setMessage("是否关闭高血压随访？\n\n请注意：确认后本节内容将会清空！")
                                .setPositiveButton("是，我要清空", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The fields are cleared first so that the final
                                        // setChecked(false), which runs the listener again, passes
                                        // the empty check. The panel then closes without a second
                                        // dialog.
                                        try {
                                            edt_gxy_zhengzhuang.setText("");
                                            edt_gxy_yaowufucongxing.setText("");
                                            edt_gxy_yaowubuliangfanying.setText("");
                                            ll_gxy_yaowubuliangfanying.setVisibility(View.GONE);
                                            edt_gxy_yaowubuliangfanying_dsc.setText("");
                                            edt_gxy_cicisuifangfenlei.setText("");
                                            ll_gxy_suifang.setVisibility(View.GONE);
                                            ckb_gxy_suifang.setChecked(false);
                                            ckb_gxysf_status = false;
                                        } catch (Exception ex) {
                                        }
                                    }
                                })
                                .setNegativeButton("否，保留记录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Keeping sets the ticked state again. The box was already
                                        // re-ticked, so setChecked(true) causes no further
                                        // listener call.
                                        ll_gxy_suifang.setVisibility(View.VISIBLE);
                                        ckb_gxy_suifang.setChecked(true);
                                        ckb_gxysf_status = true;
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }
        });

        // 糖尿病随访CheckBox change
        this.ckb_tnb_suifang.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            // Same rule as the hypertension box, applied to the eight diabetes fields. The
            // adverse-reaction description is not part of the empty check, but it is cleared with
            // the rest.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_tnb_suifang.setVisibility(View.VISIBLE);
                    ckb_tnbsf_status = true;
                } else {
                    if (edt_tnb_kongfuxuetang.getText().toString().isEmpty() && edt_tnb_canghouxuetang.getText().toString().isEmpty()
                            && edt_tnb_zhengzhuang.getText().toString().isEmpty() && edt_tnb_zubeidongmaibodong.getText().toString().isEmpty()
                            && edt_tnb_yaowufucongxing.getText().toString().isEmpty() && edt_tnb_yaowubuliangfanying.getText().toString().isEmpty()
                            && edt_tnb_dixuetangfangying.getText().toString().isEmpty() && edt_tnb_cicisuifangfenlei.getText().toString().isEmpty()) {
                        ll_tnb_suifang.setVisibility(View.GONE);
                        ckb_tnbsf_status = false;
                    } else {
                        ckb_tnb_suifang.setChecked(true);
                        (new AlertDialog.Builder(SuiFangActivity.this))
                                .setMessage("是否取消糖尿病随访记录?\n\n请注意，取消后本节内容将会清空")
                                .setPositiveButton("是，我要清空", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        edt_tnb_kongfuxuetang.setText("");
                                        edt_tnb_canghouxuetang.setText("");
                                        edt_tnb_zhengzhuang.setText("");
                                        edt_tnb_zubeidongmaibodong.setText("");
                                        edt_tnb_yaowufucongxing.setText("");
                                        edt_tnb_yaowubuliangfanying.setText("");
                                        ll_tnb_yaowubuliangfanying.setVisibility(View.GONE);
                                        edt_tnb_yaowubuliangfanying_dsc.setText("");
                                        edt_tnb_dixuetangfangying.setText("");
                                        edt_tnb_cicisuifangfenlei.setText("");
                                        ckb_tnb_suifang.setChecked(false);
                                        ll_tnb_suifang.setVisibility(View.GONE);
                                        ckb_tnbsf_status = false;
                                    }
                                })
                                .setNegativeButton("否，保留记录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ckb_tnb_suifang.setChecked(true);
                                        ll_tnb_suifang.setVisibility(View.VISIBLE);
                                        ckb_tnbsf_status = true;
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }
        });

        // 生活方式指导
        this.ckb_shenghuofangshizhidao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ckb_shenghuofangshizhidao_status = true;
                    ll_shenghuofangshizhidao.setVisibility(View.VISIBLE);
                } else {
                    ckb_shenghuofangshizhidao_status = false;
                    ll_shenghuofangshizhidao.setVisibility(View.GONE);
                }
            }
        });

        // 从不吸烟
        this.ckb_congbuxiyan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Ticking 'never smokes' hides the smoking layout and sets the flag only when both
            // smoking fields are empty. Otherwise a dialog that cannot be dismissed without a
            // button asks before clearing them, and the box stays ticked while it is open.
            // Unticking shows the layout again.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (edt_xiyanxianzhuang.getText().toString().isEmpty() && edt_xiyankongzhimubiao.getText().toString().isEmpty()) {
                        smoke_layout.setVisibility(View.GONE);
                        ckb_congbuxiyan_status = true;
                    } else {
                        (new AlertDialog.Builder(SuiFangActivity.this))
                                .setMessage("勾选不吸烟，将清空控烟记录\n\n是否确认？")
                                .setCancelable(false)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        edt_xiyanxianzhuang.setText("");
                                        edt_xiyankongzhimubiao.setText("");
                                        smoke_layout.setVisibility(View.GONE);
                                        ckb_congbuxiyan_status = true;
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel unticks the box, which also runs the else branch
                                        // below, so the layout reappears and the flag ends false.
                                        ckb_congbuxiyan.setChecked(false);
                                        smoke_layout.setVisibility(View.VISIBLE);
                                        ckb_congbuxiyan_status = false;
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                } else {
                    smoke_layout.setVisibility(View.VISIBLE);
                    ckb_congbuxiyan_status = false;
                }
            }
        });

        // 不饮酒
        this.ckb_buyinjiu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as the smoking box, applied to the two drinking fields and
                // drink_layout.
                if (isChecked) {
                    if (edt_yinjiuxianzhuang.getText().toString().isEmpty() && edt_yinjiukongzhimubiao.getText().toString().isEmpty()) {
                        drink_layout.setVisibility(View.GONE);
                        ckb_buyinjiu_status = true;
                    } else {
                        (new AlertDialog.Builder(SuiFangActivity.this))
                                .setMessage("勾选不饮酒，将清空控酒记录\n\n是否确认？")
                                .setCancelable(false)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        edt_yinjiuxianzhuang.setText("");
                                        edt_yinjiukongzhimubiao.setText("");
                                        drink_layout.setVisibility(View.GONE);
                                        ckb_buyinjiu_status = true;
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ckb_buyinjiu.setChecked(false);
                                        drink_layout.setVisibility(View.VISIBLE);
                                        ckb_buyinjiu_status = false;
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                } else {
                    drink_layout.setVisibility(View.VISIBLE);
                    ckb_buyinjiu_status = false;
                }
            }
        });

        // 不运动
        this.ckb_shifouyundong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern for the four exercise fields and sport_layout. ckb_buyundong_status
                // is the flag saved for this box.
                if (isChecked) {
                    if (edt_yundongpinlv.getText().toString().isEmpty() && edt_yundongqiangdu.getText().toString().isEmpty()
                            && edt_yundongmubiaopindu.getText().toString().isEmpty() && edt_mubiaoyundongqiangdu.getText().toString().isEmpty()) {
                        sport_layout.setVisibility(View.GONE);
                        ckb_buyundong_status = true;
                    } else {
                        (new AlertDialog.Builder(SuiFangActivity.this))
                                .setMessage("勾选不运动，将清空运动记录\n\n是否确认？")
                                .setCancelable(false)
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        edt_yundongpinlv.setText("");
                                        edt_yundongqiangdu.setText("");
                                        edt_yundongmubiaopindu.setText("");
                                        edt_mubiaoyundongqiangdu.setText("");
                                        sport_layout.setVisibility(View.GONE);
                                        ckb_buyundong_status = true;
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ckb_shifouyundong.setChecked(false);
                                        sport_layout.setVisibility(View.VISIBLE);
                                        ckb_buyundong_status = false;
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                } else {
                    sport_layout.setVisibility(View.VISIBLE);
                    ckb_buyundong_status = false;
                }
            }
        });

        //** 各个输入框的弹出选择中的Item数据及Click事件 **//
        // 高血压随访症状
        final String[] arr_gxy_zhengzhuang = new String[]{"1 无症状", "2 头痛头晕", "3 恶心呕吐", "4 眼花耳鸣", "5 呼吸困难", "6 心悸胸闷 ", "7 鼻衄出血不止", "8 四肢发麻", "9 下肢水肿", "10 其他"};
        // The symptom field is not focusable, so a tap opens the picker instead of the keyboard,
        // and its text is set only through the dialog.
        this.edt_gxy_zhengzhuang.setFocusable(false);
        this.edt_gxy_zhengzhuang.setOnClickListener(new View.OnClickListener() {
            // Selection state lives in this listener and persists between openings, so reopening
            // shows the last confirmed choices, while cancel clears them. It starts all false,
            // even when the field text was restored from a stored record.
            final boolean[] arr_gxy_zhengzhuang_selected = new boolean[]{false, false, false, false, false, false, false, false, false, false};
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(SuiFangActivity.this)
                        .setTitle("高血压随访症状")
                        .setCancelable(false)
                        .setMultiChoiceItems(arr_gxy_zhengzhuang, arr_gxy_zhengzhuang_selected, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Row 0, '1 无症状', excludes all the others. Ticking it unticks rows
                                // 1 to 9 in both the list view and the array, and ticking any
                                // other row unticks row 0. Unticking a row changes nothing else.
                                arr_gxy_zhengzhuang_selected[which] = isChecked;
                                if (isChecked) {
                                    if (which == 0) {
                                        for (int i = 1; i < arr_gxy_zhengzhuang.length; i++) {
                                            lv_multChoose.setItemChecked(i, false);
                                            arr_gxy_zhengzhuang_selected[i] = false;
                                        }
                                    } else {
                                        lv_multChoose.setItemChecked(0, false);
                                        arr_gxy_zhengzhuang_selected[0] = false;
                                    }
                                }
                            }
                        })
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Joins the ticked entries in list order, each followed by '、'.
                                // Ticking rows 1 and 3 gives '2 头痛头晕、4 眼花耳鸣、', and no ticks give
                                // ''. The code prefixes stay in the saved text.
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < arr_gxy_zhengzhuang_selected.length; i++) {
                                    if (arr_gxy_zhengzhuang_selected[i]) {
                                        sb.append(arr_gxy_zhengzhuang[i] + "、");
                                    }
                                    edt_gxy_zhengzhuang.setText(sb.toString());
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel empties the field and resets every tick, so the next
                                // opening starts blank.
                                edt_gxy_zhengzhuang.setText("");
                                for (int i = 0; i < arr_gxy_zhengzhuang_selected.length; i++){
                                    arr_gxy_zhengzhuang_selected[i] = false;
                                }
                                dialog.dismiss();
                            }
                        })
                        .create();
                // The list view exists only after create(), so it is stored in the shared
                // lv_multChoose here, before show(), for the item handler to use.
                lv_multChoose = dialog.getListView();
                lv_multChoose.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lv_multChoose.setItemChecked(1, false);
                dialog.show();
            }
        });

        // 高血压服从性
        final String[] arr_gxy_yaowufuconxing = new String[]{"1 规律", "2 间断", "3 不服药"};
        // Single-choice pickers like this one write the chosen entry, code prefix included,
        // straight into the field and dismiss; cancel empties the field. The stored text is
        // therefore one of the listed strings or ''.
        this.edt_gxy_yaowufucongxing.setFocusable(false);
        this.edt_gxy_yaowufucongxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(v.getContext()))
                        .setTitle("高血压服药服从性")
                        .setCancelable(false)
                        .setItems(arr_gxy_yaowufuconxing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_gxy_yaowufucongxing.setText(arr_gxy_yaowufuconxing[which]);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_gxy_yaowufucongxing.setText("");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // 高血压用药不良反应
        final String[] arr_gxy_yaowubuliangfanying = new String[]{"1 无", "2 有"};
        this.edt_gxy_yaowubuliangfanying.setFocusable(false);
        this.edt_gxy_yaowubuliangfanying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(v.getContext()))
                        .setTitle("高血压服药不良反应")
                        .setCancelable(false)
                        .setItems(arr_gxy_yaowubuliangfanying, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_gxy_yaowubuliangfanying.setText(arr_gxy_yaowubuliangfanying[which]);
                                // Choosing '1 无' hides and clears the description. Choosing '2 有'
                                // shows the description panel and moves focus to it. fillui
                                // restores the panel from the leading '2'.
                                if (which == 0) {
                                    ll_gxy_yaowubuliangfanying.setVisibility(View.GONE);
                                    edt_gxy_yaowubuliangfanying_dsc.setText("");
                                } else {
                                    ll_gxy_yaowubuliangfanying.setVisibility(View.VISIBLE);
                                    edt_gxy_yaowubuliangfanying_dsc.requestFocus();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_gxy_yaowubuliangfanying.setText("");
                                ll_gxy_yaowubuliangfanying.setVisibility(View.GONE);
                                edt_gxy_yaowubuliangfanying_dsc.setText("");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // 高血压此次随访分类
        final String[] arr_gxy_cicisuifangfenlei = new String[]{"1 控制满意", "2 控制不满意", "3 不良反应", "4 并发症"};
        this.edt_gxy_cicisuifangfenlei.setFocusable(false);
        this.edt_gxy_cicisuifangfenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
                alertDialog.setTitle("高血压此次随访分类")
                        .setCancelable(false)
                        .setItems(arr_gxy_cicisuifangfenlei, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_gxy_cicisuifangfenlei.setText(arr_gxy_cicisuifangfenlei[which]);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_gxy_cicisuifangfenlei.setText("");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        //糖尿病随访-症状
        final String[] arr_tnb_zhengzhuang = new String[]{"1 无症状", "2 多饮", "3 多食", "4 多尿", "5 视力模糊", "6 感染 ", "7 手脚麻木", "8 下肢浮肿", "9 体重明显下降", "10 其他"};
        this.edt_tnb_zhengzhuang.setFocusable(false);
        this.edt_tnb_zhengzhuang.setOnClickListener(new View.OnClickListener() {
            // Same exclusive no-symptoms rule and persistent selection as the hypertension symptom
            // picker, applied to the ten diabetes symptoms.
            final boolean[] arr_tnb_zhengzhuang_selected = new boolean[]{false, false, false, false, false, false, false, false, false, false};
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(SuiFangActivity.this)
                        .setTitle("糖尿病随访症状询问")
                        .setCancelable(false)
                        .setMultiChoiceItems(arr_tnb_zhengzhuang, arr_tnb_zhengzhuang_selected, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                arr_tnb_zhengzhuang_selected[which] = isChecked;
                                if (isChecked) {
                                    if (which == 0) {
                                        for (int i = 1; i < arr_tnb_zhengzhuang.length; i++) {
                                            lv_multChoose.setItemChecked(i, false);
                                            arr_tnb_zhengzhuang_selected[i] = false;
                                        }
                                    } else {
                                        lv_multChoose.setItemChecked(0, false);
                                        arr_tnb_zhengzhuang_selected[0] = false;
                                    }
                                }
                            }

                        })
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < arr_tnb_zhengzhuang_selected.length; i++) {
                                    if (arr_tnb_zhengzhuang_selected[i]) {
                                        sb.append(arr_tnb_zhengzhuang[i] + "、");
                                    }
                                    edt_tnb_zhengzhuang.setText(sb.toString());
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_tnb_zhengzhuang.setText("");
                                for (int i = 0; i < arr_tnb_zhengzhuang_selected.length; i++){
                                    arr_tnb_zhengzhuang_selected[i] = false;
                                }
                                dialog.dismiss();
                            }
                        })
                        .create();
                // Reassigned before show(), so the item handler unticks rows in this dialog's list
                // and not in an earlier one.
                lv_multChoose = dialog.getListView();
                lv_multChoose.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                dialog.show();
            }
        });

        // 糖尿病随访-足背动脉搏动
        final String[] arr_tnb_zubeidongmaibodong = new String[]{"1 触及正常", "22 左侧减弱", "23 右侧减弱", "32 左侧消失", "33 右侧消失"};
        this.edt_tnb_zubeidongmaibodong.setFocusable(false);
        this.edt_tnb_zubeidongmaibodong.setOnClickListener(new View.OnClickListener() {
            // Five choices: normal, and weakened or absent on each side. This dialog does not call
            // setCancelable(false), so it can also close without either button, which leaves the
            // field text unchanged.
            final boolean[] arr_tnb_zubeidongmaibodong_selected = new boolean[]{false, false, false, false, false};
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(SuiFangActivity.this)
                        .setTitle("足背动脉搏动")
                        .setMultiChoiceItems(arr_tnb_zubeidongmaibodong, arr_tnb_zubeidongmaibodong_selected, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                arr_tnb_zubeidongmaibodong_selected[which] = isChecked;
                                if (isChecked) {
                                    if (which == 0) {
                                        for (int i = 1; i < arr_tnb_zubeidongmaibodong.length; i++) {
                                            lv_multChoose.setItemChecked(i, false);
                                            arr_tnb_zubeidongmaibodong_selected[i] = false;
                                        }
                                            } else {
                                        lv_multChoose.setItemChecked(0, false);
                                        arr_tnb_zubeidongmaibodong_selected[0] = false;
                                        // Row 0 excludes the rest, as in the symptom pickers. Each
                                        // side also has two exclusive states: rows 1 and 3 are
                                        // left weakened and left absent, and rows 2 and 4 are
                                        // right weakened and right absent, so ticking one unticks
                                        // its partner. Rows 1 and 4 can be ticked together,
                                        // yielding '22 左侧减弱、33 右侧消失、'.
                                        if (which == 1) {
                                            lv_multChoose.setItemChecked(3, false);
                                            arr_tnb_zubeidongmaibodong_selected[3] = false;
                                        }
                                        if (which == 2) {
                                            lv_multChoose.setItemChecked(4, false);
                                            arr_tnb_zubeidongmaibodong_selected[4] = false;
                                        }
                                        if (which == 3) {
                                            lv_multChoose.setItemChecked(1, false);
                                            arr_tnb_zubeidongmaibodong_selected[1] = false;
                                        }
                                        if (which == 4) {
                                            lv_multChoose.setItemChecked(2, false);
                                            arr_tnb_zubeidongmaibodong_selected[2] = false;
                                        }
                                    }
                                }
                            }
                        })
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < arr_tnb_zubeidongmaibodong_selected.length; i++) {
                                    if (arr_tnb_zubeidongmaibodong_selected[i]) {
                                        sb.append(arr_tnb_zubeidongmaibodong[i] + "、");
                                    }
                                    edt_tnb_zubeidongmaibodong.setText(sb.toString());
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_tnb_zubeidongmaibodong.setText("");
                                for (int i = 0; i < arr_tnb_zubeidongmaibodong_selected.length; i++){
                                    arr_tnb_zubeidongmaibodong_selected[i] = false;
                                }
                            }
                        })
                        .create();
                lv_multChoose = dialog.getListView();
                lv_multChoose.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                dialog.show();
            }
        });

        // 糖尿病随访-服药依从性
        final String[] arr_tnb_yaowufucongxing = new String[]{"1 规律", "2 间断", "3 不服药"};
        this.edt_tnb_yaowufucongxing.setFocusable(false);
        this.edt_tnb_yaowufucongxing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
                alertDialog.setTitle("糖尿病服药服从性")
                        .setCancelable(false)
                        .setItems(arr_tnb_yaowufucongxing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_tnb_yaowufucongxing.setText(arr_tnb_yaowufucongxing[which]);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_tnb_yaowufucongxing.setText("");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // 糖尿病随访-用药不良反应
        final String[] arr_tnb_yaowubuliangfanying = new String[]{"1 无", "2 有"};
        this.edt_tnb_yaowubuliangfanying.setFocusable(false);
        this.edt_tnb_yaowubuliangfanying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(v.getContext()))
                        .setTitle("糖尿病服药不良反应")
                        .setCancelable(false)
                        .setItems(arr_tnb_yaowubuliangfanying, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_tnb_yaowubuliangfanying.setText(arr_tnb_yaowubuliangfanying[which]);
                                // Same as the hypertension adverse-reaction picker: '2 有' opens
                                // the description panel, and '1 无' hides and clears it.
                                if (which == 0) {
                                    ll_tnb_yaowubuliangfanying.setVisibility(View.GONE);
                                    edt_tnb_yaowubuliangfanying_dsc.setText("");
                                } else {
                                    ll_tnb_yaowubuliangfanying.setVisibility(View.VISIBLE);
                                    edt_tnb_yaowubuliangfanying_dsc.requestFocus();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_tnb_yaowubuliangfanying.setText("");
                                ll_tnb_yaowubuliangfanying.setVisibility(View.GONE);
                                edt_tnb_yaowubuliangfanying_dsc.setText("");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // 糖尿病随访-低血糖反应
        final String[] arr_tnb_dixuetangfangying = new String[]{"1 无", "2 偶尔", "3 频繁"};
        this.edt_tnb_dixuetangfangying.setFocusable(false);
        this.edt_tnb_dixuetangfangying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(v.getContext()))
                        .setTitle("低血糖反应")
                        .setCancelable(false)
                        .setItems(arr_tnb_dixuetangfangying, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_tnb_dixuetangfangying.setText(arr_tnb_dixuetangfangying[which]);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_tnb_dixuetangfangying.setText("");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // 糖尿病随访-此次随访分类
        final String[] arr_tnb_cicisuifangfenlei = new String[]{"1 控制满意", "2 控制不满意", "3 不良反应", "4 并发症"};
        this.edt_tnb_cicisuifangfenlei.setFocusable(false);
        this.edt_tnb_cicisuifangfenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(v.getContext()))
                        .setTitle("糖尿病此次随访分类")
                        .setCancelable(false)
                        .setItems(arr_tnb_cicisuifangfenlei, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_tnb_cicisuifangfenlei.setText(arr_tnb_cicisuifangfenlei[which]);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_tnb_cicisuifangfenlei.setText("");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        //生活方式指导-心理调整
        final String[] xinlitiaozheng_content = new String[]{"1 良好", "2 一般", "3 差"};
        // Psychological adjustment here and compliance in the next picker share the options 良好, 一般
        // and 差, coded 1 to 3.
        this.edt_xinlitiaozheng.setFocusable(false);
        this.edt_xinlitiaozheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(v.getContext()))
                        .setTitle("心理调整状况")
                        .setCancelable(false)
                        .setItems(xinlitiaozheng_content, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_xinlitiaozheng.setText(xinlitiaozheng_content[which]);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_xinlitiaozheng.setText("");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // 生活方式指导-遵医行为
        final String[] zunyixingwei_content = new String[]{"1 良好", "2 一般", "3 差"};
        this.edt_zunyixingwei.setFocusable(false);
        this.edt_zunyixingwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(v.getContext()))
                        .setTitle("遵医情况")
                        .setCancelable(false)
                        .setItems(zunyixingwei_content, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_zunyixingwei.setText(zunyixingwei_content[which]);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_zunyixingwei.setText("");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // 生活方式指导-摄盐现状
        final String[] arr_gxy_sheyanxianzhuang = new String[]{"1 轻", "2 中", "3 重"};
        // Current salt intake and the salt target below use the same three-level list, and both
        // dialogs carry the title 摄盐状况.
        this.edt_sheyanxianzhuang.setFocusable(false);
        this.edt_sheyanxianzhuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(v.getContext()))
                        .setTitle("摄盐状况")
                        .setCancelable(false)
                        .setItems(arr_gxy_sheyanxianzhuang, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_sheyanxianzhuang.setText(arr_gxy_sheyanxianzhuang[which]);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_sheyanxianzhuang.setText("");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // 生活方式指导-摄盐目标
        final String[] arr_sheyanmubiao = new String[]{"1 轻", "2 中", "3 重"};
        this.edt_sheyanmubiao.setFocusable(false);
        this.edt_sheyanmubiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(v.getContext()))
                        .setTitle("摄盐状况")
                        .setCancelable(false)
                        .setItems(arr_sheyanmubiao, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_sheyanmubiao.setText(arr_sheyanmubiao[which]);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                edt_sheyanmubiao.setText("");
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        //以下数据用于用药情况
        this.lv_medical = (LxListView) findViewById(R.id.lv);

        // The adapter holds list_medical itself, not a copy. Both the delete dialog and the add
        // form change that list and then notify this adapter.
        final MedicalAdapter madapter = new MedicalAdapter(getApplicationContext(), this.list_medical);
        this.lv_medical.setAdapter(madapter);

        // Deletion is confirmed in a dialog. The position comes from the row and indexes
        // list_medical directly.
        madapter.setOnItemDeleteClickListener(new MedicalAdapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(final int i) {
                new AlertDialog.Builder(SuiFangActivity.this).setTitle("删除确认").setCancelable(false).setMessage("是否删除本行用药记录?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removing shifts the later rows down by one. The adapter is then
                                // notified and set again, so the list view redraws from the
                                // shorter list.
                                list_medical.remove(i);
                                madapter.notifyDataSetChanged();
                                lv_medical.setAdapter(madapter);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            }
        });
        // Builds a fresh medication form for each menu choice. The chosen item decides the stored
        // type code and which configured name, usage and dosage lists feed the suggestions.
        this.popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Starts at '1'; the switch overwrites it for each of the three known menu items.
                String str_medical_type = "1";
                View dv = View.inflate(SuiFangActivity.this, R.layout.form_medical, null);

                final AutoCompleteTextView edt_medical_name = (AutoCompleteTextView) dv.findViewById(R.id.edt_medical_name);
                final AutoCompleteTextView edt_medical_usage = (AutoCompleteTextView) dv.findViewById(R.id.edt_medical_usage);
                final AutoCompleteTextView edt_medical_dosage = (AutoCompleteTextView) dv.findViewById(R.id.edt_medical_dosage);
                TextView txt_medical_usage_unit = (TextView) dv.findViewById(R.id.txt_medical_usage_unit);
                TextView txt_medical_form_title = (TextView) dv.findViewById(R.id.txt_medical_form_title);
                switch (item.getItemId()) {
                    case R.id.mn_item_gxy: {
                        str_medical_type = "1";
                        txt_medical_usage_unit.setVisibility(View.VISIBLE);
                        // Suggestion lists come from AppConfigCache as comma-separated strings and
                        // are split into one entry per comma.
                        String med_names_gxy = AppConfigCache.medical_gxy_names(SuiFangActivity.this);
                        String[] items_names_gxy = med_names_gxy.split(",");
                        edt_medical_name.setAdapter(new ArrayAdapter<>(SuiFangActivity.this, android.R.layout.simple_dropdown_item_1line, items_names_gxy));
                        String service_usages_gxy = AppConfigCache.medical_gxy_usage(SuiFangActivity.this);
                        String[] items_usages_gxy = service_usages_gxy.split(",");
                        edt_medical_usage.setAdapter(new ArrayAdapter<>(SuiFangActivity.this, android.R.layout.simple_dropdown_item_1line, items_usages_gxy));
                        // Hypertension and diabetes usage is a daily count: numeric keyboard and
                        // at most one character, so counts run from 0 to 9. The adapter later
                        // shows it as '每日 N 次'.
                        edt_medical_usage.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = new InputFilter.LengthFilter(1);
                        edt_medical_usage.setFilters(filters); //限制每日服药次数的长度
                        String services_dosages_gxy = AppConfigCache.medical_gxy_dosage(SuiFangActivity.this);
                        String[] items_dosages_gxy = services_dosages_gxy.split(",");
                        edt_medical_dosage.setAdapter(new ArrayAdapter<>(SuiFangActivity.this, android.R.layout.simple_dropdown_item_1line, items_dosages_gxy));
                        txt_medical_form_title.setText("高血压用药");
                        break;
                    }
                    case R.id.mn_item_tnb: {
                        str_medical_type = "2";
                        txt_medical_usage_unit.setVisibility(View.VISIBLE);
                        String services_medicals_tnb = AppConfigCache.medical_tnb_names(SuiFangActivity.this);
                        String[] items_medicals_tnb = services_medicals_tnb.split(",");
                        edt_medical_name.setAdapter(new ArrayAdapter<>(SuiFangActivity.this, android.R.layout.simple_dropdown_item_1line, items_medicals_tnb));
                        String services_usages_tnb = AppConfigCache.medical_tnb_usage(SuiFangActivity.this);
                        String[] items_usages_tnb = services_usages_tnb.split(",");
                        edt_medical_usage.setAdapter(new ArrayAdapter<>(SuiFangActivity.this, android.R.layout.simple_dropdown_item_1line, items_usages_tnb));
                        edt_medical_usage.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = new InputFilter.LengthFilter(1);
                        edt_medical_usage.setFilters(filters); //限制每日服药次数的长度
                        String services_dosages_tnb = AppConfigCache.medical_tnb_dosage(SuiFangActivity.this);
                        String[] items_dosages_tnb = services_dosages_tnb.split(",");
                        edt_medical_dosage.setAdapter(new ArrayAdapter<>(SuiFangActivity.this, android.R.layout.simple_dropdown_item_1line, items_dosages_tnb));
                        txt_medical_form_title.setText("糖尿病用药");
                        break;
                    }
                    case R.id.mn_item_yds: {
                        str_medical_type = "3";
                        // Insulin usage is free text of up to ten characters, and the per-day unit
                        // label is hidden. The adapter shows this text as entered.
                        txt_medical_usage_unit.setVisibility(View.GONE);
                        String services_medicals_yds = AppConfigCache.medical_yds_names(SuiFangActivity.this);
                        String[] items_medicals_yds = services_medicals_yds.split(",");
                        edt_medical_name.setAdapter(new ArrayAdapter<>(SuiFangActivity.this, android.R.layout.simple_dropdown_item_1line, items_medicals_yds));
                        String services_usages_yds = AppConfigCache.medical_yds_usage(SuiFangActivity.this);
                        String[] items_usages_yds = services_usages_yds.split(",");
                        edt_medical_usage.setAdapter(new ArrayAdapter<>(SuiFangActivity.this, android.R.layout.simple_dropdown_item_1line, items_usages_yds));
                        edt_medical_usage.setInputType(InputType.TYPE_CLASS_TEXT);
                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = new InputFilter.LengthFilter(10);
                        edt_medical_usage.setFilters(filters);
                        String services_dosages_yds = AppConfigCache.medical_yds_dosage(SuiFangActivity.this);
                        String[] items_dosages_yds = services_dosages_yds.split(",");
                        edt_medical_dosage.setAdapter(new ArrayAdapter<>(SuiFangActivity.this, android.R.layout.simple_dropdown_item_1line, items_dosages_yds));
                        txt_medical_form_title.setText("胰岛素");
                        break;
                    }
                }
                // Suggestions appear after one typed character. The activity's focus listener also
                // shows them on focus, before any typing.
                edt_medical_name.setThreshold(1);
                edt_medical_usage.setThreshold(1);
                edt_medical_dosage.setThreshold(1);
                edt_medical_name.setOnFocusChangeListener(SuiFangActivity.this);
                edt_medical_usage.setOnFocusChangeListener(SuiFangActivity.this);
                edt_medical_dosage.setOnFocusChangeListener(SuiFangActivity.this);

                // The type code is copied into a final local so that the dialog's anonymous
                // listener can read it.
                final String str_medical_type2 = str_medical_type;
                new AlertDialog.Builder(SuiFangActivity.this, R.style.Dialog_Fullscreen).setView(dv).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A row is added only when name, usage and dosage are all non-empty. The
                        // dialog closes either way, so incomplete input is dropped after the
                        // toast.
                        if (!TextUtils.isEmpty(edt_medical_name.getText()) && !TextUtils.isEmpty(edt_medical_usage.getText()) && !TextUtils.isEmpty(edt_medical_dosage.getText())) {
                            String str_medical_name = edt_medical_name.getText().toString();
                            String str_medical_usage = edt_medical_usage.getText().toString();
                            String str_medical_dosage = edt_medical_dosage.getText().toString();
                            Map<String, String> item = new HashMap<>();
                            item.put("medical_name", str_medical_name);
                            item.put("medical_usage", str_medical_usage);
                            item.put("medical_dosage", str_medical_dosage);
                            // The adapter's badge and the '#f#' serialisation use medical_usetype
                            // to tell the three kinds apart.
                            item.put("medical_usetype", str_medical_type2);
                            list_medical.add(item);
                            madapter.notifyDataSetChanged();
                            lv_medical.setAdapter(madapter);
                        } else {
                            Toast.makeText(SuiFangActivity.this, "用药信息不完整", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return true;
            }
        });
        this.popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });

        // The header back button and the hardware back key both go through goBack.
        this.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Writes the form to T_JKK_XX and returns true on success. If the activity was opened for a
     * stored record, that row's content and owner are overwritten. Otherwise a new row is inserted
     * with the time, the user, name, ID number and photo blobs. Any exception shows a toast and
     * returns false, and the caller then leaves the form and session untouched. The finally block
     * closes the database even on the early return.
     */
    private Boolean ZcData(String jsonData) {
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // Local time formatted as year-month-day plus hours, minutes and seconds on a 24-hour
        // clock. It is stored in x_date on insert only.
        String now_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        try {
            // 本地数据编辑模式，直接覆盖原记录
            if (!"".equals(this.str_localDB_ID)) {
                // Edit mode rewrites only content and owner. The owner gets '@' appended to the
                // user id, whereas a fresh insert stores the bare id. x_date, name, ID number and
                // photos keep their earlier values.
                db.execSQL("update T_JKK_XX set content=?,owner=? where id=? ", new String[]{jsonData, this.str_userid + "@", this.str_localDB_ID});
                return true;
            }

            // The ID-card photos are read only when the session's flag is '0'. The front photo
            // path also gates the head photo, and an empty back photo path leaves its blob null.
            if (TextUtils.equals(GlobalVariable4Shualian.getInstance().getHadVeritySFZ(), "0")) {
                if (!TextUtils.isEmpty(this.photo_zm_url)) {
                    this.photo_zm_byte = ImageUtil.img(this.photo_zm_url);
                    this.photo_tx_byte = ImageUtil.img(this.photo_tx_url);
                }
                if (!TextUtils.isEmpty(this.photo_fm_url)) {
                    this.photo_fm_byte = ImageUtil.img(this.photo_fm_url);
                }
            }

            // The face photo is read on every insert from its temp path. This is why the save
            // handler deletes the temp directory only after this method returns true.
            this.photo_rl_byte = ImageUtil.img(this.photo_rl_url);

            // The xm and sfz columns receive the name and ID number as held in the fields. The
            // JSON in content holds the AesUtil.encrypt output for the same values.
            db.execSQL("insert into T_JKK_XX  (content,x_date,owner,xm,sfz,img_z ,img_f ,img_t ,img_r) values (?,?,?,?,?,?,?,?,?)",
                    new Object[]{jsonData, now_date, this.str_userid, this.xingming, this.shenfenzhenghaoma, this.photo_zm_byte, this.photo_fm_byte, this.photo_tx_byte, this.photo_rl_byte});
            return true;
        } catch (Exception e) {
            Toast.makeText(SuiFangActivity.this, "暂存数据保存失败", Toast.LENGTH_SHORT).show();
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * Returns '' when the form passes, otherwise one line per failed rule. The checks read the
     * JSON produced by Comdata, and only sections whose status is '1' are checked.
     */
    private String valid_ui_data(String jsonData) {
        String str_ret = "";
        try {
            JSONObject jo = new JSONObject(jsonData);
            // Hypertension needs both blood pressures and at least one of symptom, adherence,
            // adverse reaction or classification.
            if (jo.optString("gxysfInfo_status").equals("1")) {
                if (TextUtils.isEmpty(jo.optString("shousuoya"))) {
                    str_ret = str_ret + "高血压随访收缩压不允许空填\n";
                }
                if (TextUtils.isEmpty(jo.optString("shuzhangya"))) {
                    str_ret = str_ret + "高血压随访舒张压不允许空填\n";
                }
                if (TextUtils.isEmpty(jo.optString("gxy_zhengzhuang")) && TextUtils.isEmpty(jo.optString("gxy_yaowufucongxing")) && TextUtils.isEmpty(jo.optString("gxy_yaowubuliangfanying")) && TextUtils.isEmpty(jo.optString("gxy_cicisuifangfenlei"))) {
                    str_ret = str_ret + "高血压随访内容必须填写一项以上\n";
                }
            }
            // Diabetes also needs both pressures, with its own wording, plus at least one glucose
            // value. With both sections ticked and both pressures empty, the result holds four
            // pressure lines.
            if (jo.optString("tnbsfInfo_status").equals("1")) {
                if (TextUtils.isEmpty(jo.optString("shousuoya"))) {
                    str_ret = str_ret + "糖尿病随访收缩压不允许空填\n";
                }
                if (TextUtils.isEmpty(jo.optString("shuzhangya"))) {
                    str_ret = str_ret + "糖尿病随访舒张压不允许空填\n";
                }
                if (TextUtils.isEmpty(jo.optString("tnb_kongfuxuetang")) && TextUtils.isEmpty(jo.optString("tnb_canghouxuetang"))) {
                    str_ret = str_ret + "糖尿病随访空腹血糖或者餐后血糖必须填写一项";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str_ret;
    }

    /**
     * Flattens the adapter's rows into one string. Each row is name, usage, dosage and type joined
     * by '#f#' and closed by '#l#'. Zero rows give ''.
     */
    private String getMedicalList() {
        String str_Medical = "";
        for (int i = 0; i < this.lv_medical.getAdapter().getCount(); i++) {
            HashMap<String, String> map = (HashMap<String, String>) this.lv_medical.getAdapter().getItem(i);
            // For example, two rows give 'A#f#2#f#1片#f#1#l#B#f#餐前#f#8u#f#3#l#'. The cast holds
            // because both places that create rows build HashMap instances.
            str_Medical = str_Medical + map.get("medical_name") + "#f#" + map.get("medical_usage") + "#f#" + map.get("medical_dosage") + "#f#" + map.get("medical_usetype") + "#l#";
        }
        return str_Medical;
    }

    /**
     * Parses the getMedicalList format and appends one map per row to list_medical. Existing rows
     * are kept, so calling it twice adds every row twice. A row with fewer than four fields throws
     * ArrayIndexOutOfBoundsException, which the callers' try blocks catch.
     */
    private void setMedicalList(String medicallist){
        if (medicallist.equals("")) {
            return;
        }

        // The trailing '#l#' leaves an empty last piece that split drops, so 'A#f#2#f#1片#f#1#l#'
        // yields exactly one row.
        String[] items = medicallist.split("#l#");
        for (int x = 0; x < items.length; x++) {
            String[] cels = items[x].split("#f#");
            Map<String, String> item = new HashMap<>();
            item.put("medical_name", cels[0]);
            item.put("medical_usage", cels[1]);
            item.put("medical_dosage", cels[2]);
            item.put("medical_usetype", cels[3]);
            this.list_medical.add(item);
        }
    }

    /**
     * Back is handled only on the first press, when the repeat count is 0. goBack finishes and
     * starts the previous screen, and the event is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unlike the exit button, going back keeps the session and its temp files. The edit path
     * returns to the local list, and any other entry goes to the face selection screen.
     */
    private void goBack() {
        Intent intent = null;
        if ("LocaldataListActivity".equals(getIntent().getStringExtra("DIRECTION"))) {
            intent = new Intent(getApplicationContext(), LocaldataListActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), FaceChooseActivity.class);
        }
        finish();
        startActivity(intent);
    }
}
