/*
 * Holds a member row's prefix and name views and builds the context menu shown when a long press
 * on the row is not consumed. The menu has query, whois, ignore and unignore items plus CTCP,
 * modes and kick/ban submenus. Each item carries a numeric id that the code handling the menu
 * selection must compare against.
 */
package app.ui.lists;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import co.zalsavik.coreirc.R;

import androidx.recyclerview.widget.RecyclerView;

public final class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    public final TextView nameView;
    public final TextView prefixView;
    /**
     * Assigned by MemberAdapter after construction; a null value would throw when the menu is
     * built.
     */
    public Context context;

    public MemberViewHolder(View view) {
        super(view);

        this.prefixView = view.findViewById(R.id.member_list_item_prefix);
        this.nameView = view.findViewById(R.id.member_list_item_name);
        // Registers this holder, so Android asks it for menu items when the row's long click
        // returns false.
        view.setOnCreateContextMenuListener(this);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        Resources resources = this.context.getResources();
        // The arguments are group, item id, order and title.
        contextMenu.add(0, 101, 1, resources.getString(R.string.query));
        contextMenu.add(0, 201, 2, resources.getString(R.string.whois));
        contextMenu.add(0, 102, 3, resources.getString(R.string.ignore));
        contextMenu.add(0, 103, 4, resources.getString(R.string.unignore));

        // The CTCP labels are fixed strings rather than resources, so they are not translated.
        Menu ctcpMenu = contextMenu.addSubMenu(0, 301, 5, "CTCP");
        ctcpMenu.add(0, 3001, 1, "Ping");
        ctcpMenu.add(0, 3002, 2, "Time");
        ctcpMenu.add(0, 3003, 3, "Version");

        Menu modesMenu = contextMenu.addSubMenu(0, 401, 6, resources.getString(R.string.modes));
        modesMenu.add(0, 4001, 1, resources.getString(R.string.op));
        modesMenu.add(0, 4002, 2, resources.getString(R.string.deop));
        modesMenu.add(0, 4003, 3, resources.getString(R.string.give_halfop));
        modesMenu.add(0, 4004, 4, resources.getString(R.string.take_halfop));
        modesMenu.add(0, 4005, 3, resources.getString(R.string.give_voice));
        modesMenu.add(0, 4006, 4, resources.getString(R.string.take_voice));
        Menu kickBanMenu = contextMenu.addSubMenu(0, 501, 7, resources.getString(R.string.kick__ban));
        kickBanMenu.add(0, 5001, 1, resources.getString(R.string.kick));
        kickBanMenu.add(0, 5002, 2, resources.getString(R.string.ban));
        kickBanMenu.add(0, 5003, 3, resources.getString(R.string.kickban));
    }
}
