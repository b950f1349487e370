/*
 * Serializable pair of a khdaid and a khmc string. It is built either empty or by copying a
 * FenJiuKhdaVo's getId and getName values once.
 */
package com.ixlevel.work.sjfx.domain;

import com.ixlevel.work.khda.domain.FenJiuKhdaVo;

import java.io.Serializable;

public class KhdaBMyxSpinnerVo implements Serializable {

    private static final long serialVersionUID = -779994501572055981L;

    private String khdaid;
    private String khmc;

    public KhdaBMyxSpinnerVo() {

    }

    /**
     * The values are copied at construction, and a null fenJiuKhdaVo throws NullPointerException.
     */
    public KhdaBMyxSpinnerVo(FenJiuKhdaVo fenJiuKhdaVo) {
        khdaid = fenJiuKhdaVo.getId();
        khmc = fenJiuKhdaVo.getName();
    }

    public String getKhdaid() {
        return khdaid;
    }

    public void setKhdaid(String khdaid) {
        this.khdaid = khdaid;
    }

    public String getKhmc() {
        return khmc;
    }

    public void setKhmc(String khmc) {
        this.khmc = khmc;
    }

}
