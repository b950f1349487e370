/*
 * Parses the approval progress of a leave or matter application (l_apprval_state_data,
 * i_apprval_state_data) into a ShenQingProgressVo with Gson.
 */
package com.ixlevel.work.shenqing.parser;

import com.google.gson.Gson;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenqing.domain.ShenQingProgressVo;

public class ShenQingApprovalParser extends JsonParser<ShenQingProgressVo> {

    @Override
    public ShenQingProgressVo parseJson(String json) throws Exception {
        return new Gson().fromJson(json, ShenQingProgressVo.class);
    }
}
