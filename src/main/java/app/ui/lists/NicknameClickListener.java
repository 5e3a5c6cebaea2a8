/*
 * Moves or deletes one nickname in a copy of the adapter's list, then hands the copy to
 * setNicknames. A deletion also drops the nickname's entry from nicknameRanks directly.
 */
package app.ui.lists;

import android.view.View;

import java.util.ArrayList;

/**
 * Nickname row buttons of the identity editor: kind 0 moves the nickname up, 1 moves it down,
 * 2 deletes it. The new order is ranked from 1 by setNicknames.
 */
public final class NicknameClickListener implements View.OnClickListener {
    public final NicknameAdapter adapter;
    public final String nickname;
    public final int kind;

    public NicknameClickListener(NicknameAdapter adapter, String nickname, int kind) {
        this.adapter = adapter;
        this.nickname = nickname;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        ArrayList<String> names = new ArrayList<>(this.adapter.nicknames);
        // indexOf matches by value, so with duplicate nicknames only the first one is moved or
        // removed.
        int index = names.indexOf(this.nickname);
        // A nickname not in the list changes nothing, and setNicknames is not called.
        if (index < 0) {
            return;
        }
        if (this.kind == 0) {
            // Moving the top nickname up, or the last one down, is also a no-op.
            if (index == 0) {
                return;
            }
            names.remove(index);
            names.add(index - 1, this.nickname);
        } else if (this.kind == 1) {
            if (index == names.size() - 1) {
                return;
            }
            names.remove(index);
            names.add(index + 1, this.nickname);
        } else {
            names.remove(index);
            this.adapter.nicknameRanks.remove(this.nickname);
        }
        this.adapter.setNicknames(names);
    }
}
