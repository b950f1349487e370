/*
 * Image belonging to a work plan; it adds only its own serialization id to ImageVo.
 */
package com.ixlevel.work.plan.domain;

import com.ixlevel.domain.ImageVo;

/**
 * 工作计划的图片
 */
public class WorkPlanImgVo extends ImageVo {

	private static final long serialVersionUID = 3912077465139861410L;
}
