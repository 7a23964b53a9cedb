/*
 * Asks AppRepository to report app traffic, passing the fixed argument 30 on each run. It takes no
 * input data and, in the code here, never calls the use case callback, so callers get no success
 * or error result.
 */
package net.dorvodex.android.dorvodex.service.domain.usecase;

import android.support.annotation.NonNull;

import com.google.gdata.util.common.base.Preconditions;

import net.dorvodex.android.dorvodex.UseCase;
import net.dorvodex.android.dorvodex.data.source.AppRepository;

public class ReportAppTraffic extends UseCase<ReportAppTraffic.RequestValues, ReportAppTraffic.ResponseValue> {


    private AppRepository mRepository;
    public ReportAppTraffic(@NonNull AppRepository mRepository){
        // A null repository fails here, at construction, through checkNotNull, instead of later
        // when the use case runs.
        this.mRepository=Preconditions.checkNotNull(mRepository);
    }
    @Override
    protected void executeUseCase(RequestValues values) {
        mRepository.reportAppFlow(30);
    }

    public static final class RequestValues implements UseCase.RequestValues{

    }
    public static final class ResponseValue implements UseCase.ResponseValue{

    }
}
