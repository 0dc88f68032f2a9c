/*
 * Inflates R.layout.fragment_tafsir and returns it unchanged; unlike TafsirFragment, it reads no
 * arguments, loads no data and binds no list to the layout.
 */
package com.dalvavik.qurantestbed.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavik.qurantestbed.R;

public class TafisrFragment2 extends Fragment
{
    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_tafsir, container, false);
    }
}
