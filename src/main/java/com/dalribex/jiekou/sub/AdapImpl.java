/*
 * Holds an Adap delegate next to the ViewSettingImpl helpers and resolves string resources through
 * the Context given to the constructor.
 */
package com.dalribex.jiekou.sub;

import android.content.Context;

import com.dalribex.jiekou.Adap;

public class AdapImpl extends ViewSettingImpl implements Adap {
    private Adap adap;

    public AdapImpl(Adap adap, Context context) {
        super(context);
        this.adap = adap;
    }

    @Override
    public Adap getAdap() {
        return adap;
    }

    @Override
    public void setAdap(Adap adap) {
        this.adap = adap;
    }

    @Override
    public String getString(int resID) {
        return getContext().getString(resID);
    }
}
