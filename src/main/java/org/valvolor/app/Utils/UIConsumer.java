package org.valvolor.app.Utils;

import io.reactivex.functions.Consumer;

import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.BasePresenter;
import org.valvolor.app.Activities.BaseView;

import retrofit2.Response;

// Generic consume class to allow consumers to handle status code errors on their own
// We can all the super to handle normal code incomes

public abstract class UIConsumer<T>  implements Consumer<Response<T>> {

  protected BasePresenter presenter;
  protected BaseView view;

  UIConsumer(BasePresenter presenter, BaseView view) {
    this.presenter = presenter;
    this.view = view;
  }

  @Override
  public void accept(Response<T> tResponse) throws Exception {
    // Successful responses do nothing here. Subclasses handle the body and call super for errors.
    if (!tResponse.isSuccessful()) {
      handleCode(tResponse.code());
    }
  }

  protected void handleCode(int code) {
    // 401 sends the user to the splash screen and clears the session. Every other 4xx counts as
    // not found, and non-success codes below 400 are ignored.
    if (code == 401) {
      AppNavigator.getInstance().goToSplashScreen(view.getContext());
      presenter.getSessionData().clearSessionData();
    } else if (code >= 500) {
      view.handleServerError();
    } else if (code >= 400){
      view.handleNotFoundResource();
    }
  }

}
