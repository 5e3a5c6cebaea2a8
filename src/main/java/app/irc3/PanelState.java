package app.irc3;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.ListMenuPresenter;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Mutable record of one window panel, identified by featureId: its prepared, open and handled
 * flags, themed context, menu and presenter, frame and views, and saved menu state. Other code
 * reads and writes the fields directly; the constructor sets only featureId and qwertyMode.
 */
public final class PanelState {
   public int background;
   public boolean isHandled;
   public boolean isOpen;
   public boolean isPrepared;
   public DialogFrameLayout frameLayout;
   public int gravity;
   public View createdPanelView;
   public MenuBuilder menu;
   public final int featureId;
   public ContextThemeWrapper themedContext;
   public Bundle frozenMenuState;
   public ListMenuPresenter menuPresenter;
   public boolean refreshMenuContent;
   public View shownPanelView;
   public boolean qwertyMode;
   public int windowAnimations;

   public PanelState(int featureId) {
      this.featureId = featureId;
      this.qwertyMode = false;
   }
}
