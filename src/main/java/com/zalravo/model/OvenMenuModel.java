/*
 * Holds one entry of a numbered oven menu. For an index from 1 to 20, the constructor picks a
 * label string and a type drawable. It also picks two separate sets of defaults, a c set and an f
 * set, each with a temperature, a preset time and a speed level. A separate res_id holds the
 * entry's menu icon, which setPressedResId and setNormalResId swap between a pressed drawable and
 * a normal drawable for the same number. The constructor ends by selecting the pressed icon. All
 * other members are plain getters and setters without checks.
 */
package com.zalravo.model;

import android.content.Context;

import com.zalravo.R;

public class OvenMenuModel {
	/**
	 * Drawable id of the menu icon; both setPressedResId and setNormalResId overwrite it, so it
	 * shows whichever of them was called last.
	 */
	private int res_id;
	private int string_id;
	/**
	 * Menu position from 1 to 20 that chose every resource and default in the constructor.
	 */
	private int index;
	/**
	 * Drawable shown for the entry's type, set once per index in the constructor and kept apart
	 * from the pressed/normal icon.
	 */
	private int type_res_id;

	//C默认温度
	private int cTemper = 0;
	//C默认预约时间
	private int c_preset_time = 0;
	//C默认烟档
	private int c_speed_level = 0;

	//f默认温度
	private int fTemper = 0;
	//f默认预约时间
	private int f_preset_time = 0;
	//f默认烟档
	private int f_speed_level = 0;

	/**
	 * Each index from 1 to 20 maps to fixed literal values. Any other index matches no branch, so
	 * string_id, type_res_id, res_id and all six defaults stay 0. For example, index 4 gives c
	 * defaults of 60, 15 and 3 and f defaults of 140, 20 and 3.
	 */
	public OvenMenuModel(int i, Context context) {
		this.index = i;
		// Across the twenty entries, the c temperature runs from 30 to 250 and the f temperature
		// from 90 to 450. Both preset times run from 5 to 60, and every speed level is 1, 2 or 3.
		if (i == 1) {
			string_id = R.string.oven_menu_kz_lable;
			type_res_id = R.drawable.oven_type_1;
			cTemper=250;
			c_preset_time=5;
			c_speed_level=3;
			fTemper=450;
			f_preset_time=5;
			f_speed_level=3;
		} else if (i == 2) {
			string_id = R.string.oven_menu_st_lable;
			type_res_id = R.drawable.oven_type_2;
			cTemper=250;
			c_preset_time=25;
			c_speed_level=3;
			fTemper=450;
			f_preset_time=25;
			f_speed_level=3;
		} else if (i == 3) {
			string_id = R.string.oven_menu_kj_lable;
			type_res_id = R.drawable.oven_type_3;
			cTemper=230;
			c_preset_time=30;
			c_speed_level=2;
			fTemper=450;
			f_preset_time=30;
			f_speed_level=2;
		} else if (i == 4) {
			string_id = R.string.oven_menu_jd_lable;
			type_res_id = R.drawable.oven_type_4;
			cTemper=60;
			c_preset_time=15;
			c_speed_level=3;
			fTemper=140;
			f_preset_time=20;
			f_speed_level=3;
		} else if (i == 5) {
			string_id = R.string.oven_menu_rp_lable;
			type_res_id = R.drawable.oven_type_5;
			cTemper=220;
			c_preset_time=12;
			c_speed_level=3;
			fTemper=450;
			f_preset_time=12;
			f_speed_level=3;
		} else if (i == 6) {
			string_id = R.string.oven_menu_xb_lable;
			type_res_id = R.drawable.oven_type_6;
			cTemper=180;
			c_preset_time=25;
			c_speed_level=3;
			fTemper=360;
			f_preset_time=25;
			f_speed_level=3;
		} else if (i == 7) {
			string_id = R.string.oven_menu_ps_lable;
			type_res_id = R.drawable.oven_type_7;
			// Here the two sets differ beyond temperature: c has preset time 20 and speed 1, while
			// f has 12 and 3, so neither set can be computed from the other.
			cTemper=210;
			c_preset_time=20;
			c_speed_level=1;
			fTemper=410;
			f_preset_time=12;
			f_speed_level=3;
		} else if (i == 8) {
			string_id = R.string.oven_menu_dg_lable;
			type_res_id = R.drawable.oven_type_8;
			cTemper=190;
			c_preset_time=45;
			c_speed_level=1;
			fTemper=360;
			f_preset_time=45;
			f_speed_level=2;
		} else if (i == 9) {
			string_id = R.string.oven_menu_fj_lable;
			type_res_id = R.drawable.oven_type_9;
			// Index 9 has the lowest temperatures of the menu, 30 for c and 90 for f.
			cTemper=30;
			c_preset_time=40;
			c_speed_level=1;
			fTemper=90;
			f_preset_time=50;
			f_speed_level=1;
		} else if (i == 10) {
			string_id = R.string.oven_menu_mb_lable;
			type_res_id = R.drawable.oven_type_10;
			cTemper=190;
			c_preset_time=20;
			c_speed_level=2;
			fTemper=380;
			f_preset_time=23;
			f_speed_level=2;
		} else if (i == 11) {
			string_id = R.string.oven_menu_qq_lable;
			type_res_id = R.drawable.oven_type_11;
			cTemper=180;
			c_preset_time=10;
			c_speed_level=2;
			fTemper=380;
			f_preset_time=10;
			f_speed_level=3;
		} else if (i == 12) {
			string_id = R.string.oven_menu_td_lable;
			type_res_id = R.drawable.oven_type_12;
			cTemper=160;
			c_preset_time=35;
			c_speed_level=3;
			fTemper=320;
			f_preset_time=45;
			f_speed_level=3;
		} else if (i == 13) {
			string_id = R.string.oven_menu_dl_lable;
			type_res_id = R.drawable.oven_type_13;
			cTemper=200;
			c_preset_time=16;
			c_speed_level=3;
			fTemper=450;
			f_preset_time=10;
			f_speed_level=3;
		} else if (i == 14) {
			string_id = R.string.oven_menu_ky_lable;
			type_res_id = R.drawable.oven_type_14;
			cTemper=210;
			c_preset_time=15;
			c_speed_level=2;
			fTemper=450;
			f_preset_time=15;
			f_speed_level=3;
		} else if (i == 15) {
			string_id = R.string.oven_menu_bd_lable;
			type_res_id = R.drawable.oven_type_15;
			cTemper=180;
			c_preset_time=27;
			c_speed_level=1;
			fTemper=360;
			f_preset_time=25;
			f_speed_level=3;
		} else if (i == 16) {
			string_id = R.string.oven_menu_pf_lable;
			type_res_id = R.drawable.oven_type_16;
			cTemper=210;
			c_preset_time=23;
			c_speed_level=1;
			fTemper=410;
			f_preset_time=25;
			f_speed_level=2;
		} else if (i == 17) {
			string_id = R.string.oven_menu_kc_lable;
			type_res_id = R.drawable.oven_type_17;
			cTemper=240;
			c_preset_time=15;
			c_speed_level=3;
			fTemper=450;
			f_preset_time=15;
			f_speed_level=3;
		} else if (i == 18) {
			string_id = R.string.oven_menu_ks_lable;
			type_res_id = R.drawable.oven_type_18;
			cTemper=220;
			c_preset_time=12;
			c_speed_level=2;
			fTemper=450;
			f_preset_time=15;
			f_speed_level=2;
		} else if (i == 19) {
			string_id = R.string.oven_menu_bmh_lable;
			type_res_id = R.drawable.oven_type_19;
			cTemper=250;
			c_preset_time=9;
			c_speed_level=3;
			fTemper=450;
			f_preset_time=8;
			f_speed_level=3;
		} else if (i == 20) {
			string_id = R.string.oven_menu_gg_lable;
			type_res_id = R.drawable.oven_type_20;
			// Index 20 has the longest preset time, 60 in both sets.
			cTemper=100;
			c_preset_time=60;
			c_speed_level=3;
			fTemper=210;
			f_preset_time=60;
			f_speed_level=3;
		}

		// Calling this last makes a new entry start with its pressed icon; for an index outside 1
		// to 20 nothing is assigned and res_id stays 0.
		setPressedResId(i);
	}

	/**
	 * 设置默认状态resid
	 */
	public void setNormalResId(int i) {
		// Maps the given number, not the stored index, to the normal icon, so pass getIndex() to
		// keep the icon matched to the entry. A number outside 1 to 20 leaves res_id at its
		// previous value rather than clearing it.
		if (i == 1) {
			res_id = R.drawable.oven_menu_kz_normal;
		} else if (i == 2) {
			res_id = R.drawable.oven_menu_st_normal;
		} else if (i == 3) {
			res_id = R.drawable.oven_menu_kj_normal;
		} else if (i == 4) {
			res_id = R.drawable.oven_menu_jd_normal;
		} else if (i == 5) {
			res_id = R.drawable.oven_menu_rp_normal;
		} else if (i == 6) {
			res_id = R.drawable.oven_menu_xb_normal;
		} else if (i == 7) {
			res_id = R.drawable.oven_menu_ps_normal;
		} else if (i == 8) {
			res_id = R.drawable.oven_menu_dg_normal;
		} else if (i == 9) {
			res_id = R.drawable.oven_menu_fj_normal;
		} else if (i == 10) {
			res_id = R.drawable.oven_menu_mb_normal;
		} else if (i == 11) {
			res_id = R.drawable.oven_menu_qq_normal;
		} else if (i == 12) {
			res_id = R.drawable.oven_menu_td_normal;
		} else if (i == 13) {
			res_id = R.drawable.oven_menu_dl_normal;
		} else if (i == 14) {
			res_id = R.drawable.oven_menu_ky_normal;
		} else if (i == 15) {
			res_id = R.drawable.oven_menu_bd_normal;
		} else if (i == 16) {
			res_id = R.drawable.oven_menu_pf_normal;
		} else if (i == 17) {
			res_id = R.drawable.oven_menu_kc_normal;
		} else if (i == 18) {
			res_id = R.drawable.oven_menu_ks_normal;
		} else if (i == 19) {
			res_id = R.drawable.oven_menu_bmh_normal;
		} else if (i == 20) {
			res_id = R.drawable.oven_menu_gg_normal;
		}
	}

	/**
	 * 设置点击状态resid
	 */
	public void setPressedResId(int i) {
		// Mirror of setNormalResId for the pressed icon, with the same twenty numbers and the same
		// behaviour for any other value.
		if (i == 1) {
			res_id = R.drawable.oven_menu_kz_pressed;
		} else if (i == 2) {
			res_id = R.drawable.oven_menu_st_pressed;
		} else if (i == 3) {
			res_id = R.drawable.oven_menu_kj_pressed;
		} else if (i == 4) {
			res_id = R.drawable.oven_menu_jd_pressed;
		} else if (i == 5) {
			res_id = R.drawable.oven_menu_rp_pressed;
		} else if (i == 6) {
			res_id = R.drawable.oven_menu_xb_pressed;
		} else if (i == 7) {
			res_id = R.drawable.oven_menu_ps_pressed;
		} else if (i == 8) {
			res_id = R.drawable.oven_menu_dg_pressed;
		} else if (i == 9) {
			res_id = R.drawable.oven_menu_fj_pressed;
		} else if (i == 10) {
			res_id = R.drawable.oven_menu_mb_pressed;
		} else if (i == 11) {
			res_id = R.drawable.oven_menu_qq_pressed;
		} else if (i == 12) {
			res_id = R.drawable.oven_menu_td_pressed;
		} else if (i == 13) {
			res_id = R.drawable.oven_menu_dl_pressed;
		} else if (i == 14) {
			res_id = R.drawable.oven_menu_ky_pressed;
		} else if (i == 15) {
			res_id = R.drawable.oven_menu_bd_pressed;
		} else if (i == 16) {
			res_id = R.drawable.oven_menu_pf_pressed;
		} else if (i == 17) {
			res_id = R.drawable.oven_menu_kc_pressed;
		} else if (i == 18) {
			res_id = R.drawable.oven_menu_ks_pressed;
		} else if (i == 19) {
			res_id = R.drawable.oven_menu_bmh_pressed;
		} else if (i == 20) {
			res_id = R.drawable.oven_menu_gg_pressed;
		}
	}

	public int getRes_id() {
		return res_id;
	}

	/**
	 * Overrides whichever icon the two state setters chose until one of them is called again.
	 */
	public void setRes_id(int res_id) {
		this.res_id = res_id;
	}

	public int getString_id() {
		return string_id;
	}

	public void setString_id(int string_id) {
		this.string_id = string_id;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Only the stored number changes; the label, icons and defaults picked by the constructor stay
	 * as they were.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public int getType_res_id() {
		return type_res_id;
	}

	public void setType_res_id(int type_res_id) {
		this.type_res_id = type_res_id;
	}

	public int getcTemper() {
		return cTemper;
	}

	/**
	 * Like every setter here, this stores the value as given, with no range check against the
	 * constructor's defaults.
	 */
	public void setcTemper(int cTemper) {
		this.cTemper = cTemper;
	}

	public int getC_preset_time() {
		return c_preset_time;
	}

	public void setC_preset_time(int c_preset_time) {
		this.c_preset_time = c_preset_time;
	}

	public int getC_speed_level() {
		return c_speed_level;
	}

	public void setC_speed_level(int c_speed_level) {
		this.c_speed_level = c_speed_level;
	}

	public int getfTemper() {
		return fTemper;
	}

	public void setfTemper(int fTemper) {
		this.fTemper = fTemper;
	}

	public int getF_preset_time() {
		return f_preset_time;
	}

	public void setF_preset_time(int f_preset_time) {
		this.f_preset_time = f_preset_time;
	}

	public int getF_speed_level() {
		return f_speed_level;
	}

	public void setF_speed_level(int f_speed_level) {
		this.f_speed_level = f_speed_level;
	}
	
	

}
