package app.layout;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fentalor.lib.AppGlobals;

public class LayoutUtil {
	/**
	 * 현재 화면 기준 길이에 맞춰 크기 배율 적용
	 * @param size 기준 해상도에서의 크기
	 */
	public static float scaleSize(float size ) {
		return size * getScreenDimension() / ( AppGlobals.isLongScreen()?720f:1280f );
	}
	
	
	/**
	 * 크기 타입별 배율 반환
	 * [ 0: 가장 작게, 1: 작게, 2: 보통, 3: 크게, 4: 가장 크게]
	 * @param type
	 * @return
	 */
	public static float getScaleFactor(int type) {
		float scaleFactor = 1.0f;
		switch (type) {
			case 0:
				scaleFactor = 0.7f;
				break;
			case 1:
				scaleFactor = 0.8f;
				break;
			case 2:
				scaleFactor = 0.9f;
				break;
			case 3:
				scaleFactor = 1.0f;
				break;
			case 4:
				scaleFactor = 1.1f;
			default:
		}
		return scaleFactor; 
	}
	
	
	/**
	 * 현재 화면의 기준 길이 반환
	 * @return
	 */
	private static int getScreenDimension() {
		if( (AppGlobals.shortSide > AppGlobals.longSide ? !AppGlobals.isLongScreen() : AppGlobals.isLongScreen()) ) {
			return AppGlobals.shortSide;
		} else {
			return AppGlobals.longSide;
		}
	}
	

	public static FrameLayout.LayoutParams createFrameParams(int width, int height) {
		return new FrameLayout.LayoutParams(width, height);
	}

	public static LinearLayout.LayoutParams createWeightedParams(int width, int height, float weight) {
		return new LinearLayout.LayoutParams(width, height, weight);
	}

	public static LinearLayout.LayoutParams createFullParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	public static LinearLayout.LayoutParams createLinearParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}
}
