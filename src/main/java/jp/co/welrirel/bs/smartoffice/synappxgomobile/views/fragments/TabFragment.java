/*
 * Base for tab pages that react to a Bundle selected elsewhere in the same activity: on creation
 * each instance observes the activity-scoped TabDataViewModel and passes every emitted Bundle to
 * update. update, getData and putData are empty hooks for subclasses to override.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.TabDataViewModel;

/** TabFragment
 * タブフラグメントの親クラスを表します
 */
public abstract class TabFragment extends Fragment {

  // 初回アクセス確認フラグ
  protected boolean initAccess = true;

  /**
   * TabFragment
   * onCreate
   * 生成処理
   * @param savedInstanceState
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Scoped to the activity, so every tab fragment in it shares one view model. Observing with
    // this fragment as owner stops delivery once the fragment is destroyed.
    TabDataViewModel tabDataViewModel = new ViewModelProvider(getActivity()).get(TabDataViewModel.class);
    tabDataViewModel.getSelectedData().observe(this,new Observer<Bundle>(){
      @Override
      public void onChanged(Bundle bundle) {
        update(bundle);
      }
    });
  }

  /**
   * 更新処理
   */
  public void update(Bundle bundle){
  }

  /**
   * データ取得
   */
  protected void getData(){
  }

  /**
   * データ通知
   */
  protected void putData(){
  }
}
