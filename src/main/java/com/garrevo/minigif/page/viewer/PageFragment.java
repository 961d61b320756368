/*
 * Base fragment for viewer pages. It holds the ViewerPage given through setPage and logs each
 * lifecycle callback before passing it on to BaseFragment. Each log line is tagged with the
 * fragment's class, instance and page id.
 */
package com.garrevo.minigif.page.viewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import logging.Logger2;
import app.support.BaseFragment;

public class PageFragment extends BaseFragment {

    /**
     * Package-private so AdPageFragment and ImagePageFragment read it directly; it is null until
     * setPage is called.
     */
    ViewerPage page;

    /**
     * Builds the message only when Logger2 is enabled. For example, an ImagePageFragment with hash
     * code 42 showing page 7 logs "ImagePageFragment-42#7: onResume"; without a page the id part
     * is -1.
     */
    private void logEvent(String event) {
        if (Logger2.isEnabled()) {
            long pageId = (page == null ? -1 : page.getId());
            Logger2.log("PageFragment", getClass().getSimpleName() + "-" + hashCode() + "#" + pageId + ": " + event);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logEvent("onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        logEvent("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        logEvent("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        logEvent("onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        logEvent("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        logEvent("onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        logEvent("onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        logEvent("onStop");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logEvent("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        logEvent("onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logEvent("onCreate");
        super.onCreate(savedInstanceState);
    }

    public void setPage(ViewerPage page) {
        // Assigned before logging so the log line already carries the new page's id.
        this.page = page;
        logEvent("setPage: " + page);
    }
}
