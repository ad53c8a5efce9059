package com.pelvario.dingguang;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvario.dingguang.base.SectActivity;
import com.pelvario.dingguang.base.adapter.MyCenterAdapter;
import com.pelvario.dingguang.base.bean.ForFlangeBean;
import com.pelvario.dingguang.base.callback.HttpDataCallback;
import com.pelvario.dingguang.base.model.HttpData;
import com.pelvario.dingguang.base.util.NetWorkUtils;
import com.pelvario.dingguang.base.util.Preferences;
import com.pelvario.dingguang.base.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterFragment extends Fragment implements View.OnClickListener {

	private View mView = null;
	private MyCenterAdapter myCenterAdapter = null;
	private IntentFilter intentfilter;
	private RoundImageView myCenterHeardImg;
	private Button codeButton;
	private Button setingButton;
	private TextView myCenterNameTextView;
	private TextView mycenter_sex_tv;
	private TextView myCenterIDTextView;

	private TextView myFriendLayout;
	private TextView myMessgeLayout;
	private TextView mySpoilsLayout;
	private TextView my_pk_record_text;

	private TextView msgIsRedTextView;

	private View my_qr_code_imageview = null;
	private Dialog qrcodeDialog = null;
	private ImageView codeImageView = null;
	private LinearLayout code_linear = null;
	private String sid = null;
	private String uid = null;
	private String qrcode = null;
	private String sex = null;
	private String opt = null;

	private String uf = null;
	private String nm = null;
	private int height;
	private int page;
	private String newmes = null;
	private String notify = null;
	private List<ForFlangeBean> forFlangeBeans = new ArrayList<ForFlangeBean>();
	private List<ForFlangeBean> allForFlangeBeans = new ArrayList<ForFlangeBean>();
	private String addfriend = null;
	private String myglory = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.activity_mycenter, container, false);
		}
		DGApplication.getInstance().addActivity(getActivity());
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().setFocusable(true);
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();


		intentfilter = new IntentFilter();
		intentfilter.addAction("modify");
		intentfilter.addAction("cashMyPropsAction");
		intentfilter.addAction("msgNumber");
		intentfilter.addAction("msgNumberAdd");
		intentfilter.addAction("allread");
		getActivity().registerReceiver(mMessageReciver, intentfilter);
		sid = Preferences.getIsSid(getActivity());
		uid = Preferences.getIsUid(getActivity());
		opt = "3";
		page = 1;
		Rect outRect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		height = outRect.height();
		initView();
		getUserInfo();

	}

	public void initView() {
		getActivity().setProgressBarIndeterminateVisibility(true);
		myCenterHeardImg = (RoundImageView) mView.findViewById(R.id.mycenter_head_img);
		codeButton = (Button) mView.findViewById(R.id.two_dimension_code_btn);
		setingButton = (Button) mView.findViewById(R.id.setting_btn);
		myCenterNameTextView = (TextView) mView.findViewById(R.id.mycenter_name_tv);
		mycenter_sex_tv = (TextView) mView.findViewById(R.id.mycenter_sex_tv);
		myCenterIDTextView = (TextView) mView.findViewById(R.id.mycenter_id_tv);
		myFriendLayout = (TextView) mView.findViewById(R.id.my_friend_text);
		myMessgeLayout = (TextView) mView.findViewById(R.id.my_msg_text);
		mySpoilsLayout = (TextView) mView.findViewById(R.id.my_spoils_text);
		msgIsRedTextView = (TextView) mView.findViewById(R.id.msg_image);
		my_pk_record_text = (TextView) mView.findViewById(R.id.my_pk_record_text);

		codeButton.setOnClickListener(this);
		setingButton.setOnClickListener(this);
		myFriendLayout.setOnClickListener(this);
		myMessgeLayout.setOnClickListener(this);
		mySpoilsLayout.setOnClickListener(this);
		my_pk_record_text.setOnClickListener(this);
	}

	
	public void onLoad() {
		
	}
	
	// Keeps the unread-message badge in sync and reloads user info on profile changes
	private BroadcastReceiver mMessageReciver = new BroadcastReceiver() {
        

		@Override
		public void onReceive(Context context, Intent intent) {


			if (intent.getAction().equals("modify")) {
				getUserInfo();
			}
			if (intent.getAction().equals("msgNumber")) {
				if (newmes != null && !"".equals(newmes)) {
					if (Integer.valueOf(newmes) > 0) {
						if (msgIsRedTextView != null) {
							msgIsRedTextView.setVisibility(View.VISIBLE);
							newmes = (Integer.valueOf(newmes) - 1) + "";
							if (Integer.valueOf(newmes) < 100 && Integer.valueOf(newmes) > 0) {
								msgIsRedTextView.setText(newmes);
							} else if (Integer.valueOf(newmes) == 0) {
								if (msgIsRedTextView != null) {
									msgIsRedTextView.setVisibility(View.GONE);
								}
							} else {
								msgIsRedTextView.setText("99+");
							}
						}
					} else {
						if (msgIsRedTextView != null) {
							msgIsRedTextView.setVisibility(View.GONE);
						}
					}
				} else {
					if (msgIsRedTextView != null) {
						msgIsRedTextView.setVisibility(View.GONE);
					}
				}

			}
			if (intent.getAction().equals("msgNumberAdd")) {

				if (newmes != null && !"".equals(newmes)) {
					if (msgIsRedTextView != null) {
						msgIsRedTextView.setVisibility(View.VISIBLE);
						newmes = (Integer.valueOf(newmes) + 1) + "";
						if (Integer.valueOf(newmes) > 0) {
							if (Integer.valueOf(newmes) < 100) {
								msgIsRedTextView.setText(newmes);
							} else {
								msgIsRedTextView.setText("99+");
							}
						}
					}
				} else {
					if (msgIsRedTextView != null) {
						msgIsRedTextView.setVisibility(View.GONE);
					}
				}

			}
			if (intent.getAction().equals("allread")) {
				newmes = "0";
				if (msgIsRedTextView != null) {
					msgIsRedTextView.setVisibility(View.GONE);
				}
			}

		}
	};

	private void getUserInfo() {
		if (NetWorkUtils.isNetworkConnected(getActivity())) {
			HttpData.httpGetUserInfo(getActivity(), sid, uid, new HttpDataCallback<String>() {
				@Override
				public void handError(String msg) {

				}

				@Override
				public void handComp(String data) {
					// After onDestroyView (mView null) there are no views to fill.
					if (data != null && !"".equals(data) && mView != null) {

						try {
							JSONObject jb = new JSONObject(data);
							qrcode = jb.getString("qrcode");
							uf = jb.getString("uf");
							nm = jb.getString("nm");
							sex = jb.getString("sex");
							newmes = jb.getString("newmes");
							notify = jb.getString("notify");
							addfriend = jb.getString("addfriend");
							myglory = jb.getString("myglory");
							if (uf != null && !"".equals(uf)) {
								SectActivity.imageLoad(myCenterHeardImg, uf);
							} else {
								myCenterHeardImg.setBackgroundResource(R.drawable.default_heard);
							}
							myCenterNameTextView.setText(nm);
							myCenterIDTextView.setText("ID : " + Preferences.getIsUid(getActivity()));
							if (sex != null && !"".equals(sex)) {
								if (sex.equals("1")) {
									mycenter_sex_tv.setBackgroundResource(R.drawable.icon_boy);
								} else if (sex.equals("2")) {
									mycenter_sex_tv.setBackgroundResource(R.drawable.icon_girl);
								} else {
									mycenter_sex_tv.setVisibility(View.GONE);
								}
							}
							if (newmes != null && !"".equals(newmes)) {
								if (Integer.valueOf(newmes) > 0) {
									msgIsRedTextView.setVisibility(View.VISIBLE);
									if (Integer.valueOf(newmes) < 100) {
										msgIsRedTextView.setText(newmes);
									} else {
										msgIsRedTextView.setText("99+");
									}
								} else {
									msgIsRedTextView.setVisibility(View.GONE);
								}
							} else {
								msgIsRedTextView.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mView != null) {
			mView = null;
		}
		if (forFlangeBeans != null && !forFlangeBeans.isEmpty()) {
			forFlangeBeans.clear();
			forFlangeBeans = null;
		}
		if (allForFlangeBeans != null && !allForFlangeBeans.isEmpty()) {
			allForFlangeBeans.clear();
			allForFlangeBeans = null;
		}

		myCenterHeardImg = null;
		codeButton = null;
		setingButton = null;
		myCenterNameTextView = null;
		myCenterIDTextView = null;

		myFriendLayout = null;
		myMessgeLayout = null;
		sid = null;
		uid = null;

		qrcode = null;
		nm = null;

		uf = null;
		sex = null;

		if (intentfilter != null) {
			intentfilter = null;
		}
		closeDialog();

		if (mMessageReciver != null) {
			getActivity().unregisterReceiver(mMessageReciver);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.two_dimension_code_btn:
			showCodeDialog();
			break;
		case R.id.setting_btn:
			Intent mIntent = new Intent(getActivity(), SettingAct.class);
			mIntent.putExtra("notify", notify);
			startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.my_friend_text:

			Intent myFriendIntent = new Intent(getActivity(), MyFriendAct.class);
			myFriendIntent.putExtra("addfriend", addfriend);
			startActivity(myFriendIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;
		case R.id.my_msg_text:

			Intent intent = new Intent(getActivity(), MessageAct.class);
			startActivityForResult(intent, 1000);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;

		case R.id.my_spoils_text:
			Intent spoilsIntent = new Intent(getActivity(), SpoilsAct.class);
			spoilsIntent.putExtra("myglory", myglory);
			startActivity(spoilsIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.my_pk_record_text:
			Intent recordIntent=new Intent(getActivity(), My_PK_Record_Activity.class);
			startActivity(recordIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	public void showCodeDialog() {
		my_qr_code_imageview = LayoutInflater.from(getActivity()).inflate(R.layout.create_qr_image, null);
		qrcodeDialog = new Dialog(getActivity(), R.style.processDialog);
		codeImageView = (ImageView) my_qr_code_imageview.findViewById(R.id.my_qr_code_imageview);
		code_linear = (LinearLayout) my_qr_code_imageview.findViewById(R.id.my_qr_linear);
		code_linear.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeDialog();
				return false;
			}
		});
		qrcodeDialog.setCancelable(true);
		qrcodeDialog.setContentView(my_qr_code_imageview);
		qrcodeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
		qrcodeDialog.show();
		if (qrcode != null && !"".equals(qrcode)) {
			SectActivity.imageLoad(codeImageView, qrcode);
		}

	}

	public void closeDialog() {
		if (qrcodeDialog != null && qrcodeDialog.isShowing()) {
			qrcodeDialog.dismiss();
			qrcodeDialog = null;
		}
		if (codeImageView != null) {
			codeImageView = null;
		}
		if (code_linear != null) {
			code_linear = null;
		}
		if (my_qr_code_imageview != null) {
			my_qr_code_imageview = null;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && data != null) {
			int flag = Integer.parseInt(data.getStringExtra("flag"));
			switch (flag) {
			case 0:
				newmes = "0";
				msgIsRedTextView.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	}

}
