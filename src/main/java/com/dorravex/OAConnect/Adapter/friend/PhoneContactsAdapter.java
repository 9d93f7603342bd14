/*
 * Lists phone contacts with a name, a phone number and one action button. The button's look and
 * behavior depend on the contact's state: 0 and 1 invite by SMS, 2 offers adding a registered
 * user, and 3 shows a disabled button. refreshContacts sorts a new list with
 * PhoneContactsComparator before showing it. Taps go through ButtonClickListener. State 2 calls
 * the registered ClickListener when a network is connected, states 0 and 1 open an SMS app, and
 * state 0 also posts message 180001 with the position to the handler. Contacts in state 2 whose
 * number is in recommendList get a highlighted row background.
 */
package com.dorravex.OAConnect.Adapter.friend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.PhoneContacts_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.ToastUtil;

import java.util.Collections;
import java.util.List;

/**
 * 手机联系人列表适配器
 */
public class PhoneContactsAdapter extends BaseAdapter {
	private Context context;
	private List<PhoneContacts_Model> contacts;
	/**
	 * Receives message 180001 from ButtonClickListener, with the tapped position boxed as its obj.
	 */
	private Handler handler;
	/**
	 * Matched against each contact's phone number with List.contains, so only exact string
	 * equality highlights a row.
	 */
	private List<String> recommendList;
	private ClickListener clickListener;

	public  PhoneContactsAdapter (Context context, Handler handler, List<PhoneContacts_Model>  phone, List<String> recommendList) {
		this.context = context;
		this.handler = handler;
		// The constructor shows the list in its given order; only refreshContacts sorts.
		this.contacts = phone;
		this.recommendList = recommendList;
	}
	
	public void refreshContacts(List<PhoneContacts_Model>  phone) {
		// Sorts the caller's list in place and then keeps a reference to it.
		Collections.sort(phone, new PhoneContactsComparator());
		contacts = phone;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.phone_contacts_list_item,null);
			holder.addButton = (Button) convertView.findViewById(R.id.contacts_search_list_item_add_bt);
			holder.nameView = (TextView) convertView.findViewById(R.id.contacts_search_list_item_Name);
			holder.enterpriseView = (TextView) convertView.findViewById(R.id.contacts_search_list_item_enterpriseName);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.contacts_search_list_item);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position > contacts.size()) {
			return convertView;
		}
		holder.nameView.setText(contacts.get(position).getPhoneContacts_Name());
		holder.enterpriseView.setText(contacts.get(position).getPhoneContacts_PhoneNumber());
		
		AppLog.info("list.get(position).getPhoneContacts_State()======"+contacts.get(position).getPhoneContacts_State());
		// The default background is set on every bind, so a recycled row that was highlighted
		// loses the highlight before the state check.
		holder.itemLayout.setBackgroundResource(R.drawable.me_item_background);
		// Each of states 0 to 3 sets the enabled flag, text, text color and background, so a
		// recycled row shows no leftovers from its earlier state.
		if (contacts.get(position).getPhoneContacts_State() == 0) {  //未邀请
			holder.addButton.setEnabled(true);
			holder.addButton.setText("\u9080\u8bf7");
			holder.addButton.setTextColor(context.getResources().getColor(R.color.white)); // white
			holder.addButton.setBackgroundResource(R.drawable.phone_yaoqing_bg);
        } else if (contacts.get(position).getPhoneContacts_State() == 1) {  //已邀请
			holder.addButton.setEnabled(true);
			holder.addButton.setText("\u5df2\u9080\u8bf7");
			holder.addButton.setTextColor(context.getResources().getColor(R.color.white));  // white
			holder.addButton.setBackgroundResource(R.drawable.phone_yaoqing_bg);
        } else if(contacts.get(position).getPhoneContacts_State() == 2){  //已注册未添加， 可添加
			holder.addButton.setEnabled(true);
			holder.addButton.setText("\u6dfb\u52a0");
			holder.addButton.setTextColor(context.getResources().getColor(R.color.white));
			holder.addButton.setBackgroundResource(R.drawable.add_btn);
			// The highlight applies only to state 2 contacts, checked after the default background
			// is set above.
			if (recommendList != null && recommendList.contains(contacts.get(position).getPhoneContacts_PhoneNumber())){
				holder.itemLayout.setBackgroundResource(R.color.phone_contact_bg);
			}
		} else if (contacts.get(position).getPhoneContacts_State() == 3) {
			holder.addButton.setEnabled(false);
			holder.addButton.setText("\u5df2\u6dfb\u52a0");
			holder.addButton.setTextColor(context.getResources().getColor(R.color.forward_content));
			holder.addButton.setBackgroundResource(R.drawable.dialog_bg2);
		}
		// A new listener is attached per bind, carrying this position and holder so taps act on
		// the row's current contact.
		holder.addButton.setOnClickListener(new ButtonClickListener(position, holder));
		return convertView;
	}

    /**
     * 调用短信接口发短信
     */
    private void sendSms(String telep) {
        if (telep != null) {
            // An smsto: URI with ACTION_SENDTO opens an SMS app addressed to this number; a null
            // number opens nothing.
            Uri smsToUri = Uri.parse("smsto://" + telep);
            Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
            // The sms_body format string gets two arguments, the app name and a fixed download
            // address, in that order.
            String sms_body = String.format(context.getString(R.string.sms_body), context.getString(R.string.app_name), "http://download.example/xz");
            mIntent.putExtra("sms_body", sms_body);
            // Like any startActivity from a non-Activity context, this needs an Activity context
            // because no new-task flag is set.
            context.startActivity(mIntent);
        }
    }

	/**
	 * 联系人性能优化
	 */
	class ViewHolder {
		Button addButton;
		TextView nameView;
		TextView enterpriseView;
		RelativeLayout itemLayout;
	}
	class ButtonClickListener implements View.OnClickListener {
		private int position;
		private ViewHolder holder;

		public ButtonClickListener(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The listener is attached only to addButton, so the id check matches its taps.
			if(v.getId()==holder.addButton.getId() && contacts.get(position) != null){
				switch (contacts.get(position).getPhoneContacts_State()) {
					case 2:
						// Only the add path checks connectivity; with no network, a toast shows
						// instead of calling the listener.
						if (NetworkManager.getInstance().isAnyNetworkConnected()) {
							if (clickListener != null) {
								clickListener.click(position, contacts.get(position).getPhoneContacts_ArchivesID(), contacts.get(position).getPhoneContacts_Name());
							}
						} else {
							ToastUtil.showToast(context.getResources().getString(R.string.net_error));
						}
						break;
					case 0:
						sendSms(contacts.get(position).getPhoneContacts_PhoneNumber());
						// This runs after the SMS app is launched. The message's what is 180001
						// and its obj is the Integer position.
						handler.obtainMessage(180001, position).sendToTarget();
						break;
					case 1:
						// State 1 opens the SMS app again but posts no handler message; state 3
						// has no case, since its button is disabled.
						sendSms(contacts.get(position).getPhoneContacts_PhoneNumber());
						break;
				}
			}
		}
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface ClickListener {
		/**
		 * Receives the tapped position with that contact's archives id and name, and is called
		 * only for state 2 taps while a network is connected.
		 */
		void click(int position, String archivesId, String name);
	}
}
