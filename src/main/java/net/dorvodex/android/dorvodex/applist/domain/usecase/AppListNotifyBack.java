/*
 * Use case that asks the settings repository for a dialog keyed by a caller-supplied source string
 * and relays the result to the use case callback. executeUseCase passes RequestValue's string to
 * loadNotifyBack. On success the DialogInfo is wrapped in a ResponseValue for onSuccess; on
 * failure only the status code and message reach onError.
 */
package net.dorvodex.android.dorvodex.applist.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.DialogInfo;
import net.dorvodex.android.dorvodex.data.source.SettingsDataSource;
import net.dorvodex.android.dorvodex.data.source.SettingsRepository;

import org.json.JSONObject;

public class AppListNotifyBack extends UseCase<AppListNotifyBack.RequestValue,
        AppListNotifyBack.ResponseValue>{
  private SettingsRepository mSettingRepository;

  public AppListNotifyBack(@NonNull SettingsRepository settingRepository) {
    // Rejects a null repository when the object is built, so executeUseCase can call it without
    // checking.
    mSettingRepository = Preconditions.checkNotNull(settingRepository, "SettingsRepository is null");
  }

  @Override
  protected void executeUseCase(AppListNotifyBack.RequestValue requestValues) {
    String from = requestValues.getFrom();
    mSettingRepository.loadNotifyBack(from, new SettingsDataSource.LoadNotifyBackDialogCallBack() {
      @Override
      public void onSuccessLoadDialog(DialogInfo notifyBackDialog) {
        ResponseValue responseValue = new ResponseValue(notifyBackDialog);
        getUseCaseCallBack().onSuccess(responseValue);
      }

      @Override
      public void onFailedNotifyBack(int statusCode, String welcomeMsg, JSONObject jsonObject) {
        // The JSONObject from the failure is dropped; callers see only the status code and
        // message.
        getUseCaseCallBack().onError(statusCode, welcomeMsg);
      }
    });
  }

  /**
   * The source string is stored without a null check and passed to loadNotifyBack exactly as
   * given.
   */
  public static final class RequestValue implements UseCase.RequestValues {
    private String mFrom;

    public RequestValue(String from) {
      mFrom = from;
    }

    public String getFrom() {
      return  mFrom;
    }
  }

  public static final class ResponseValue implements UseCase.ResponseValue {
    private DialogInfo mDialogInfo;

    public ResponseValue(DialogInfo dialogInfo) {
      mDialogInfo = dialogInfo;
    }

    public DialogInfo getDialogInfo() {
      return  mDialogInfo;
    }
  }

}
