package app.irc3;

import android.os.Bundle;
import android.view.View;

import menu.MenuHolder;
import menu.MenuPresenter;
import theme.ThemedContext;

public final class PanelState {
   public int background;
   public boolean isHandled;
   public boolean isOpen;
   public boolean isPrepared;
   public DialogFrameLayout frameLayout;
   public int gravity;
   public View createdPanelView;
   public MenuHolder menu;
   public final int featureId;
   public ThemedContext themedContext;
   public Bundle frozenMenuState;
   public MenuPresenter menuPresenter;
   public boolean refreshMenuContent;
   public View shownPanelView;
   public boolean qwertyMode;
   public int windowAnimations;

   public PanelState(int featureId) {
      this.featureId = featureId;
      this.qwertyMode = false;
   }
}
