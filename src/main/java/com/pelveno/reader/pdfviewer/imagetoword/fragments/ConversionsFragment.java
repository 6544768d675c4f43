/*
 * Shows the job list in a RecyclerView, with an empty-state text. Loading happens only when the
 * page is both resumed and visible. onResume covers returning to the screen, and
 * setUserVisibleHint covers swiping onto the page; either path calls loadConversions. Each load
 * re-registers this fragment as the adapter's static callbacks, builds a new adapter and then sets
 * the empty text from its count.
 */
package com.pelveno.reader.pdfviewer.imagetoword.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.imagetoword.R;
import com.pelveno.reader.pdfviewer.imagetoword.adapter.ConversionListAdapter;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Utility;

import java.io.File;

/**
 * Page 0 of Home: the conversion jobs. The list is read again each time the page shows, so a job
 * added from the Images page or the file explorer appears at once.
 */
public class ConversionsFragment extends Fragment implements ConversionListAdapter.SizePass, ConversionListAdapter.RenameFileNameDoc {
    RecyclerView recyclerView;
    TextView emptyTV;
    ConversionListAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversions, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyTV = view.findViewById(R.id.empty_tv);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A ViewPager also resumes the neighbouring page, so this check keeps a hidden page from
        // loading.
        if (getUserVisibleHint()) {
            loadConversions();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView has run; isResumed makes sure recyclerView and
        // emptyTV exist before they are used.
        if (isVisibleToUser && isResumed()) {
            loadConversions();
        }
    }

    private void loadConversions() {
        // The callbacks are static on the adapter, so they are re-pointed at this live fragment
        // before the adapter is built.
        ConversionListAdapter.setCountPass(this);
        ConversionListAdapter.setOnRenameDocListener(this);
        adapter = new ConversionListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        count();
    }

    @Override
    public void count() {
        // Also reached through SizePass when the adapter's rows change, so the empty text follows
        // deletions without a reload.
        emptyTV.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void rename(File oldFile, File newFile) {
        Utility.ToastMassage(getActivity(), getString(R.string.renamed_to, newFile.getName()));
    }
}
