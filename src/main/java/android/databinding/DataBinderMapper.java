package android.databinding;

import android.view.View;

/**
 * The mapper that the data binding library (DataBindingUtil) creates and asks for a layout's
 * binding; a data binding build generates it. It hands on to the app's own table, c.
 */
class DataBinderMapper extends c {
  final static int TARGET_MIN_SDK = a;

  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    return a(bindingComponent, view, layoutId);
  }

  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return a(bindingComponent, views, layoutId);
  }

  int getLayoutId(String tag) {
    return a(tag);
  }
}
