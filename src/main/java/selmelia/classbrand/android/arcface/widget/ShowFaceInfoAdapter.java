/*
 * RecyclerView adapter over a list the caller owns; each row inflates recycler_item_search_result
 * and shows the result's user name in tv_item_name. The list is kept by reference, so the caller
 * edits it and then notifies the adapter for the rows to change.
 */
package selmelia.classbrand.android.arcface.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import selmelia.classbrand.android.R;
import selmelia.classbrand.android.arcface.faceserver.CompareResult;

/**
 * 识别成功的人员列表：每项显示一个CompareResult的姓名。
 */
public class ShowFaceInfoAdapter extends RecyclerView.Adapter<ShowFaceInfoAdapter.CompareResultHolder> {
    private List<CompareResult> compareResultList;
    private LayoutInflater inflater;

    public ShowFaceInfoAdapter(List<CompareResult> compareResultList, Context context) {
        inflater = LayoutInflater.from(context);
        this.compareResultList = compareResultList;
    }

    @Override
    public CompareResultHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        return new CompareResultHolder(inflater.inflate(R.layout.recycler_item_search_result, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CompareResultHolder holder, int position) {
        holder.textView.setText(compareResultList.get(position).getUserName());
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows, so onBindViewHolder is never asked to index into it.
        return compareResultList == null ? 0 : compareResultList.size();
    }

    static class CompareResultHolder extends RecyclerView.ViewHolder {
        TextView textView;

        CompareResultHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding a recycled row skips findViewById.
            textView = itemView.findViewById(R.id.tv_item_name);
        }
    }
}
