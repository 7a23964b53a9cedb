/*
 * Maps numeric error codes to bit flags and builds user-facing titles, messages and dialogs from
 * them. classifyError is the shared first step: every other method turns the code into flags, then
 * tests single bits (0x01, 0x02, 0x04, 0x08, 0x10, 0x20) through the is*Flag helpers or a direct
 * mask. Pay dialogs and bonus dialogs both take their message from getErrorText and give the code
 * to a listener that can submit that same text. The static coverage string is set by setCoverage
 * and read only by getCoveragePostMessage.
 */
package cc.calmenix.network.core;

import android.app.Activity;
import android.content.Context;

import cc.calmenix.android_firewall.R;
import cc.calmenix.ui.dialog.AlertDialogBuilder;

/**
 * Error处理器, 通过Error_code获得Error Flag以及其他错误信息
 */
public final class ErrorHelper {

	/**
	 * Holds the last value passed to setCoverage and stays null until that is called.
	 */
	private static String coverage = null;

	/**
	 * 对 Error_code 进行分类, 返回对应的 error flag
	 */
	public static int classifyError(int error_code) {
		// The whole range 201–218 is checked before the switch, so those codes get the pay bit
		// 0x10 plus 0x04 without listing each case; for example, 205 gives 0x14.
		if (error_code >= 201 && error_code <= 218) {
			return 0x10 | 0x04;
		}
		
		// Codes that match neither the range nor any case fall to default and return 0x00, so
		// every flag test is false for them.
		switch (error_code) {
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
			return 0x01 | 0x04;
		case 300:
		case 301:
		case 302:
		case 399:
			// 0x20 is the bit that showBonusErrorDialog masks for; 300 yields 0x24.
			return 0x04 | 0x20;
		case 10008:
		case 10009:
			return 0x01 | 0x02;
		case 10010:
			return 0x01 | 0x02;
		case 10011:
			return 0x01 | 0x02;
		case 10013:
			return 0x01 | 0x02;
		// 10007 yields 0x0C, so isPrimaryFlag is false and getErrorTitle returns an empty string
		// for it.
		case 10007:
			return 0x04 | 0x08;
		default:
			break;
		}
		return 0x00;
	}
	
	/**
	 * 判断error_flag是否包含主要原因
	 */
	public static boolean isPrimaryFlag(int error_flag) {
		return (error_flag & 0x01) == 0x01;
	}

	/**
	 * 判断error_flag是否包含第二原因
	 */
	public static boolean isSecondaryFlag(int error_flag) {
		return (error_flag & 0x02) == 0x02;
	}

	/**
	 * 判断error_flag是否包含第三原因
	 */
	public static boolean isTertiaryFlag(int error_flag) {
		return (error_flag & 0x04) == 0x04;
	}
	
	/**
	 * 判断error_flag是否包含第四原因
	 */
	public static boolean isQuaternaryFlag(int error_flag) {
		return (error_flag & 0x08) == 0x08;
	}
	
	/**
	 * 判断是否是支付错误
	 */
	public static boolean isPayFlag(int error_flag) {
		return (error_flag & 0x10) == 0x10;
	}
	/**
	 * 通过Error_code获得错误的Title
	 */
	public static String getErrorTitle(Context context, int error_code) {
		int error_flag = classifyError(error_code);
		
		// The pay bit is checked before the primary bit; a code with neither, such as 300 (0x24),
		// gets an empty title.
		return isPayFlag(error_flag) ?
			context.getString(R.string.pay_failed) :
			isPrimaryFlag(error_flag) ?
				context.getString(R.string.vpn_error_title) :
				"";
				
	}
	
	/**
	 * 弹出错误信息, 并确定是否post 支付错误
	 */
	public static void showPayErrorDialog(Activity activity, int error_code) {
		int error_flag = classifyError(error_code);
		// Codes without the pay bit show nothing. ErrorPostDialogListener handles the two buttons,
		// and FinishOnDismissListener finishes the activity when the dialog is dismissed in any
		// other way.
		if (isPayFlag(error_flag)) {
			new AlertDialogBuilder(activity).
				setTitle(R.string.pay_failed).
				setMessage(getErrorText(activity, error_code)).
				setNegativeButton(R.string.btn_error_ignore).
				setPositiveButton(R.string.btn_error_post).
				setActionListener(new ErrorPostDialogListener(activity, error_code)).
				setOnDismissListener(new FinishOnDismissListener(activity)).
				show();
		}
	}
	
	/**
	 * 设置当前VPN使用的服务器的Coverage<br>
	 * ErrorHelper会在Error_code是10007的情况下, 显示该信息<br>
	 */
	public static void setCoverage(String coverage) {
		ErrorHelper.coverage = coverage;
	}
	
	/**
	 * 通过Error_code获得Error错误信息
	 */
	public static String getErrorText(Context context, int error_code) {
		int error_flag = classifyError(error_code);
		
		// All pay codes share one numbered template, so for 201–218 the per-code switch below is
		// never reached.
		if (isPayFlag(error_flag)) {
			return String.format(context.getString(R.string.pay_error_num), error_code); 
		}
		
		int id = 0;
		// The default branch comes before the 101–109 cases, but case order in a switch does not
		// affect matching, so those codes still get vpn_error_num.
		switch (error_code) {
		case 10010:
			id = R.string.vpn_error_tls_crypto;
			break;
		case 10011:
			id = R.string.vpn_error_no_flow;
			break;
		case 10008:
		case 10009:
			id = R.string.vpn_error_dir;
			break;
		case 10013:
			id = R.string.vpn_error_server_busy;
			break;
		case 10007:
			id = R.string.vpn_error_coverage;
			break;
		case 300:
		case 301:
		case 302:
		case 399:
			id = R.string.share_bonus_error_common;
			break;
		default:
			id = 0;
			break;
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
			id = R.string.vpn_error_num;
			break;
		}
		
		// Only the two numbered templates take the code as a format argument; every other id is
		// returned as a fixed string.
		if (id == R.string.vpn_error_num) {
			return String.format(context.getString(id), error_code);
		} else if (id == R.string.share_bonus_error_common) {
			return String.format(context.getString(id), error_code);
		} else {
			return context.getString(id);
		}
	}
	
	/**
	 * 显示分享活动领取初始流量包的错误信息
	 */
	public static void showBonusErrorDialog(Activity activity, int error_code) {
		int error_flag = classifyError(error_code);
		
		
		// Bit 0x20 is tested directly because no helper exists for it; only 300, 301, 302 and 399
		// set it.
		boolean isService = (error_flag & 0x20) == 0x20;
		
		if (isService) {
			new AlertDialogBuilder(activity)
				.setTitle(activity.getString(R.string.share_bonus_title))
				.setMessage(getErrorText(activity, error_code))
				.setNegativeButton(R.string.btn_error_ignore)
				.setPositiveButton(R.string.btn_error_post)
				.setActionListener(new ErrorIgnoreDialogListener(activity, error_code))
				.show();
		}
	}
	
	/**
	 * Valid only for 10007; any other code throws a RuntimeException.
	 */
	public static String getCoveragePostMessage(Context context, int error_code) {
		if (error_code != 10007) {
			throw new RuntimeException("Invalid error_code:" + error_code);
		}
		
		// Formats the stored coverage into the post template, so setCoverage has to run first for
		// the message to carry a value.
		return	String.format(context.getString(R.string.vpn_error_coverage_post), coverage);
	}
}
