/*
 * Binds system messages to rows showing an icon picked from the message's cell value, a title,
 * content and a time formatted by DateUtil.getFormatWeek. Each bind also installs a click listener
 * that asks NaviagetUtil.getWebOrCell for an Intent built from the message's cell, title and URL,
 * and starts it when one is returned. The inflater is created once in the constructor, and row
 * views are reused through a ViewHolder kept in each row's tag.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.Message;
import com.norredor.mobilehall.util.DateUtil;
import com.norredor.mobilehall.util.NaviagetUtil;

import java.util.List;

/**
 * systemmessge的adapter
 */
public class SystemMessageAdapter extends BaseAdapter {
    private Context context;
    private List<Message> messages;
    /**
     * Obtained once from the constructor's context and reused for every inflation.
     */
    private LayoutInflater infalter;
    
    public SystemMessageAdapter(Context context, List<Message> mList) {
        this.context = context;
        this.messages = mList;
        infalter = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = infalter.inflate(R.layout.item_system_message, null);
            holder = new ViewHolder();
            holder.avator = (ImageView) view
                    .findViewById(R.id.system_message_avator);
            holder.title = (TextView) view
                    .findViewById(R.id.system_message_title);
            holder.content = (TextView) view
                    .findViewById(R.id.system_message_content);
            holder.time = (TextView) view
                    .findViewById(R.id.system_message_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Declared final so the click listener below can capture the message bound at this
        // position.
        final Message message = (Message) getItem(position);
        // createtime is passed together with the pattern yyyy-MM-dd HH:mm:ss to
        // DateUtil.getFormatWeek.
        holder.time.setText(DateUtil.getFormatWeek(context,
                message.getCreatetime(),"yyyy-MM-dd HH:mm:ss"));
        holder.content.setText(message.getContent());
        holder.title.setText(message.getTitle());
        // Each known cell value maps to its own icon, and any other non-empty value gets the
        // generic system icon. An empty or null cell also gets the generic system icon.
        if(!TextUtils.isEmpty(message.getCell())){
            // A switch on a String compares with equals, so matching is case-sensitive: "Game"
            // falls to the default icon.
            switch (message.getCell()) {
                case "communication":
                    holder.avator.setImageResource(R.mipmap.message_communication);
                    break;
                case "convenience":
                    holder.avator.setImageResource(R.mipmap.message_convenience);
                    break;
                case "medicine":
                    holder.avator.setImageResource(R.mipmap.message_medicine);
                    break;
                case "minpay":
                    holder.avator.setImageResource(R.mipmap.message_minpay);
                    break;
                case "wall":
                    holder.avator.setImageResource(R.mipmap.message_wall);
                    break;
                case "epay":
                    holder.avator.setImageResource(R.mipmap.message_epay);
                    break;
                case "discount":
                    holder.avator.setImageResource(R.mipmap.message_discount);
                    break;
                case "game":
                    holder.avator.setImageResource(R.mipmap.message_game);
                    break;
                case "video":
                    holder.avator.setImageResource(R.mipmap.message_video);
                    break;
                default:
                    holder.avator.setImageResource(R.mipmap.message_system_normal);
                    break;
            }
        } else {
            holder.avator.setImageResource(R.mipmap.message_system_normal);
        }
        // A new listener replaces the old one on each bind, so a recycled row opens the message it
        // now shows, not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two trailing arguments are passed as empty strings. A null Intent means
                // there is nothing to open, and the click does nothing.
                Intent intent = NaviagetUtil.getWebOrCell(context, message.getCell(),message.getTitle(),message.getUrl(), "","");
                if (null != intent) {
                    // Any exception from startActivity, such as ActivityNotFoundException when no
                    // activity matches the Intent, is caught here and the click simply has no
                    // effect.
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        //启动失败时忽略，仅作容错
                    }
                }
            }
        });
        return view;
    }

    /**
     * Caches the four child views found once per inflated row.
     */
    private class ViewHolder {
        ImageView avator;//头像
        TextView title;//标题
        TextView content;//内容
        TextView time;//时间
    }
}
