/*
 * Backs a two-group expandable message list: group 0 holds system messages and group 1 holds
 * coupon messages. In each list, element 0 is shown in the group header and elements 1 to 3 become
 * children, because getChildrenCount caps the count at three and getChild adds one to the child
 * position. lastId and lastCouponId act as thresholds: a message whose numeric id exceeds the
 * matching one gets the highlighted icon. A tap on a header, or on the "more" link under the third
 * child, opens the full list screen with the whole list passed as an extra.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.DiscountCouponActivity;
import com.norredor.mobilehall.app.SystemMessageActivity;
import com.norredor.mobilehall.entity.CouponMessage;
import com.norredor.mobilehall.entity.Message;
import com.norredor.mobilehall.util.DateUtil;

import java.util.ArrayList;

public class MessageAdapter extends BaseExpandableListAdapter{

    private Context context;
    private LayoutInflater inflater;

    /**
     * System messages; index 0 feeds the group header, not a child row.
     */
    private ArrayList<Message> messages;
    private ArrayList<CouponMessage> couponMessages;

    /**
     * Id thresholds from the caller: ids above lastId (system) or lastCouponId (coupon) are shown
     * with the highlighted icon.
     */
    private int lastId = 0;
    private int lastCouponId = 0;

    public MessageAdapter(Context context,ArrayList<Message> messages,ArrayList<CouponMessage> couponMessages,int lastId,int lastCouponId){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.messages = messages;
        this.couponMessages = couponMessages;
        this.lastId = lastId;
        this.lastCouponId = lastCouponId;
    }

    @Override
    public int getGroupCount() {
        // Always two groups, whatever the list sizes; an empty list still gets a header showing
        // its title.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group gets one child per element after the first, capped at 3 and floored at 0.
        // Five messages give 3, two give 1, and zero or one give 0. The value computed first is
        // kept only for a group position other than 0 or 1.
        int count = 0;
        if (messages.size()-1 > 3) {
            count = 3;
        } else {
            count = messages.size() - 1;
        }
        if(count < 0){
            count = 0;
        }
        if(groupPosition == 0){
            if (messages.size() -1> 3) {
                count = 3;
            } else {
                count = messages.size() -1;
            }
            if(count < 0){
                count = 0;
            }
        }else if(groupPosition == 1){
            if (couponMessages.size() - 1 > 3) {
                count = 3;
            } else {
                count = couponMessages.size() - 1;
            }
            if(count < 0){
                count = 0;
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups have no backing object; getGroupView builds the headers directly from the lists.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object obj = null;
        if(groupPosition == 0){
            // Offset by one because element 0 belongs to the header: child 0 is messages[1] and
            // child 2 is messages[3].
            obj = messages.get(childPosition + 1);
        }else if(groupPosition == 1){
            obj = couponMessages.get(childPosition + 1);
        }
        return obj;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh header is inflated on every call and convertView is ignored, so the icon and
        // click listener start from the layout defaults for each group.
        convertView = inflater.inflate(R.layout.view_message_group,null);
        TextView title = (TextView) convertView.findViewById(R.id.message_group_title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.message_group_icon);
        TextView content = (TextView) convertView.findViewById(R.id.message_group_content);
        TextView time = (TextView) convertView.findViewById(R.id.message_group_time);
        if (groupPosition == 0) {
            title.setText(context.getResources().getString(R.string.message_system));
            if(messages != null && messages.size() > 0) {
                // The highlight check uses the last element's id, while the text and time come
                // from element 0. Integer.parseInt throws on a non-numeric id, and that is not
                // caught here.
                int id = Integer.parseInt(messages.get(messages.size() - 1).getId());
                if (id > lastId) {
                    icon.setImageResource(R.mipmap.message_system_press);
                }
                content.setText(messages.get(0).getContent());
                time.setText(DateUtil.getFormatWeek(context, messages.get(0).getCreatetime(),"yyyy-MM-dd HH:mm:ss"));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SystemMessageActivity.class);
                    // The whole list, including the header's element 0, is handed to the detail
                    // screen.
                    intent.putExtra("messages",messages);
                    context.startActivity(intent);
                }
            });
        } else if (groupPosition == 1) {
            title.setText(context.getResources().getString(R.string.message_coupon));
            if(couponMessages != null && couponMessages.size() > 0) {
                int id = Integer.parseInt(couponMessages.get(couponMessages.size() - 1).getId());
                if (id > lastCouponId) {
                    icon.setImageResource(R.mipmap.message_system_press);
                }
                // Coupon headers show the coupon title where system headers show the content.
                content.setText(couponMessages.get(0).getTitle());
                time.setText(DateUtil.getFormatWeek(context, couponMessages.get(0).getCreatetime(),"yyyy-MM-dd HH:mm:ss"));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DiscountCouponActivity.class);
                    intent.putExtra("messages",couponMessages);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message,null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.message_icon);
            holder.content = (TextView) convertView.findViewById(R.id.message_content);
            holder.more = (TextView) convertView.findViewById(R.id.message_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView = inflater.inflate(R.layout.item_message,null);
        ImageView icon = (ImageView) convertView.findViewById(R.id.message_icon);
        TextView content = (TextView) convertView.findViewById(R.id.message_content);
        TextView more = (TextView) convertView.findViewById(R.id.message_more);
        // getChild already applies the +1 offset, so this is the list element after the one shown
        // in the header.
        Message firstMessage = (Message)getChild(groupPosition, childPosition);
        content.setText(firstMessage.getContent());
        // A non-numeric id is swallowed and leaves the default icon from the layout.
        try{
            int id = Integer.parseInt(firstMessage.getId());
            if (id > lastId) {
                icon.setImageResource(R.mipmap.message_system_press);
            }
        }catch (NumberFormatException e){

        }
        // Child position 2 is the third and last row a group can have, so the more link appears
        // only when the list holds at least four elements.
        if (childPosition == 2) {
            more.setVisibility(View.VISIBLE);
        }
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SystemMessageActivity.class);
                intent.putExtra("messages",messages);
                context.startActivity(intent);
            }
        });
        // Group-specific pass: system rows compare their id against lastId, and their more link
        // opens SystemMessageActivity with the system list.
        if(groupPosition == 0){
            Message message = (Message)getChild(groupPosition, childPosition);
            content.setText(message.getContent());
            try{
                int id = Integer.parseInt(message.getId());
                if (id > lastId) {
                    icon.setImageResource(R.mipmap.message_system_press);
                }
            }catch (NumberFormatException e){

            }
            if (childPosition == 2) {
                more.setVisibility(View.VISIBLE);
            }
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SystemMessageActivity.class);
                    intent.putExtra("messages",messages);
                    context.startActivity(intent);
                }
            });
        }else if(groupPosition == 1){
            // Coupon rows show the title, compare their id against lastCouponId and point the more
            // link at DiscountCouponActivity with the coupon list.
            CouponMessage message = (CouponMessage)getChild(groupPosition, childPosition);
            content.setText(message.getTitle());
            try{
                int id = Integer.parseInt(message.getId());
                if (id > lastCouponId) {
                    icon.setImageResource(R.mipmap.message_system_press);
                }
            }catch (NumberFormatException e){

            }
            if (childPosition == 2) {
                more.setVisibility(View.VISIBLE);
            }
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DiscountCouponActivity.class);
                    intent.putExtra("messages",couponMessages);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; navigation happens only through the header and more-link
        // listeners.
        return false;
    }

    private class ViewHolder{
        ImageView icon;
        TextView content;
        TextView more;
    }
}
