/*
 * Lists the calls the presenter makes on its screen: supply context and resources, render the
 * launch extras, toggle the loader and show the next step.
 */
package org.valvolor.app.Activities.MessageView;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

public interface MessageView {

  Context getContext();

  Resources getResources();

  void render(Bundle extras);

  void showLoading(boolean isShowingLoading);

  void showLoading(boolean isShowingLoading, String message);

  void displayNextStepFragment(Bundle extras);

}
