package tw.com.telnorio.gloryknit.plusmd.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tw.com.telnorio.gloryknit.plusmd.R;

/**
 * Gauge for one reading: a grey 270-degree track and, over it, an arc for the current value on a
 * scale of 0 to 100. Each setCurrentTemp redraws it.
 */
public class StateView extends View {

	private static final float MAX = 100f;
	private static final float SWEEP = 270f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float current;

	public StateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setCurrentTemp(float value) {
		current = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);

		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 135, SWEEP, false, paint);
		paint.setColor(getResources().getColor(R.color.colorTheme));
		canvas.drawArc(oval, 135, SWEEP * current / MAX, false, paint);
	}
}
