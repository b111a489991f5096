/*
 * Draws and drives a circular key wheel whose keys split the full circle into equal angular
 * slices, one per entry of the key list it shares with its KeyMappingItem. Outside edit mode, a
 * press on the central label starts a drag, moving the finger picks the slice under it by angle,
 * and lifting presses and releases that slice's key once. In edit mode, touches go to the
 * NorsaVioDragger and each key gets its own part view, which can be dragged to reorder it, taken
 * out, or added back. Every change in key count is followed by syncParts, which rebuilds the slice
 * angles that drawing, hit testing and part placement all read.
 */
package app.norsavio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.pc.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.gaming.input.keymap.KeyMappingLayout;
import app.gaming.netstats.GamingContext;
import gaming.mobile.util.DimensionUtils;
import gaming.util.GamingUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

/**
 * 按键轮盘
 */
public class NorsaVioView extends FrameLayout implements NorsaVioContainer, View.OnTouchListener {

	public NorsaVioView(@NonNull Context context) {
		super(context, null, 0);

		mapper = GamingUtil.getGamingContext(context);

		// FrameLayout skips onDraw by default; clearing this flag lets the wheel draw its
		// dividers, arcs and names.
		setWillNotDraw(false);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(ExtFunctionsKt.spToPx(8.4f));
		textPaint.setStrokeWidth(GamingUtil.dpToPx(0.5f));
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);

		centerLabel = new AppCompatTextView(context);
		centerLabel.setTextColor(0xffe7e7e7);
		centerLabel.setBackgroundResource(R.drawable.gaming_icon_sj_key_wheel);
		centerLabel.setGravity(Gravity.CENTER);
		addView(centerLabel, new LayoutParams(DimensionUtils.dpToPxInt(40), DimensionUtils.dpToPxInt(40), Gravity.CENTER));
		setOnTouchListener(this);
	}

	/**
	 * Resource 0 removes the background, so the ring backdrop shows only while dragging or
	 * editing.
	 */
	private void setBackgroundVisible(boolean selected) {
		setBackgroundResource(selected ? R.drawable.gaming_view_wheel_key_bg : 0);
	}

	/**
	 * A down inside the center circle, whose radius is half the label width, starts a drag. A down
	 * outside it falls through to the move case, where no drag is active, so it breaks and the
	 * event is left unconsumed.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (editMode && touchHelper != null) {
			touchHelper.onTouch(v, event);
			return true;
		}

		final float x = event.getX();
		final float y = event.getY();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				break;
			case MotionEvent.ACTION_DOWN:
				if (Math.hypot(x - centerX, y - centerY) <= centerLabel.getWidth() / 2.f) {
					dragging = true;
					setBackgroundVisible(true);
					DimensionUtils.performFeedback(v);
					setSelectedPartIndex(-1);
					return true;
				}

			case MotionEvent.ACTION_MOVE:
				// Selection is only made between touchRadius and the wheel radius; a finger near
				// the center or past the rim clears it.
				if (dragging) {
					// 检测选中的部分
					updateSelectionAt(x, y, touchRadius, radius);
					return true;
				}
				break;
			default:
				return false;
		}

		// Up, cancel and outside all end the drag the same way.
		if (dragging) {
			// 点击释放
			final KeyMappingItem item = CollectionsKt.getOrNull(keys, selectedPartIndex);
			// getOrNull yields null for index -1, so lifting with no slice selected sends no key.
			if (item != null) {
				DimensionUtils.dispatcher.press(item, mapper);
				DimensionUtils.dispatcher.release(item, mapper);
			}
			setSelectedPartIndex(-1);
			dragging = false;
			setBackgroundVisible(false);
			return true;
		}

		return false;
	}

	/**
	 * Takes coordinates relative to the wheel center. Because screen y grows downward, atan2
	 * measures angles clockwise from the positive x axis, the same way Canvas arcs do. For
	 * example, a point straight above the center gives -90, mapped to 270.
	 */
	public final int partIndexAt(float x, float y) {
		// 触摸位置的角度
		double angle = Math.toDegrees(Math.atan2(y, x));
		if (angle < 0) angle = 360 + angle;

		// 寻找角度对应的 part
		for (int i = 0; i < parts.size(); i++) {
			Part part = parts.get(i);
			boolean contains;
			// A slice whose start exceeds its end wraps past 0; with four keys, slice 1 runs from
			// 315 to 45.
			if (part.startAngle > part.endAngle) {
				// 区间跨过 0°
				contains = angle >= part.startAngle && angle <= 360;
				if (!contains) {
					contains = angle >= 0 && angle <= part.endAngle;
				}
			} else {
				// Bounds are inclusive, so a point exactly on a boundary goes to the lower index.
				contains = angle >= part.startAngle && angle <= part.endAngle;
			}

			if (contains) {
				return i;
			}
		}
		// Reached when there are no parts, or in the gap syncParts leaves; with seven keys, 242 to
		// 245 degrees belongs to no slice.
		return -1;
	}

	public boolean editMode;
	public boolean dragging;
	/**
	 * Reported as the editable state by isEditable.
	 */
	public boolean created;
	public @Nullable NorsaVioDragger touchHelper;
	public @Nullable KeyMappingItem mappingItem;
	public @Nullable HalfScreenProvider listener;
	public final GamingContext mapper;
	// 按键集合
	public ArrayList<KeyMappingItem> keys = new ArrayList<>();
	/**
	 * Slice angles, where index i belongs to keys.get(i); syncParts keeps the two lists the same
	 * size.
	 */
	public final List<Part> parts = new ArrayList<>();
	/**
	 * Filled only while in edit mode, so lookups return null otherwise.
	 */
	public final Map<KeyMappingItem, NorsaVioPart> partViews = new LinkedHashMap<>(6);

	/**
	 * Scratch objects reused by drawing and placement, so nothing is allocated per frame.
	 */
	public final RectF rect = new RectF();
	public final PointF point = new PointF();
	public final Path path = new Path();
	public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	public final Paint textPaint;
	public final Paint strokePaint;
	public final TextView centerLabel;
	/**
	 * Angles are in degrees, clockwise from the positive x axis; endAngle is smaller than
	 * startAngle when the slice wraps past 0.
	 */
	public static class Part {
		public int startAngle;
		public int endAngle;
		public int sweepAngle;
	}
	// 所选部分的索引
	public int selectedPartIndex = -1;
	// 事件判定半径
	public final int touchRadius = DimensionUtils.dpToPx(17.f);
	// 轮盘中心与绘制半径
	public int centerX = 0;
	public int centerY = 0;
	/**
	 * In a square view this equals half the side.
	 */
	public int radius = 0;

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		radius = Math.max(centerX, centerY);
	}

	/**
	 * The selection ring runs from the label's edge to the rim. For a 120dp view with a 40dp
	 * label, the radius is 60dp and the stroke is 40dp. Insetting by 20dp puts the arc's center
	 * line at 40dp, so the stroke covers 20dp to 60dp.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 键位选择空心圆弧的半径
		final float selectCircularRadius = radius - centerLabel.getWidth() / 2.f;
		final float clockwiseAxisRadius = radius * 0.62f;

		final boolean selecting = editMode;
		// Dividers, the selection ring and key names appear only while editing or dragging.
		final boolean showDragDetail = selecting || dragging;
		if (showDragDetail) {
			textPaint.setColor(0xff333333);
			final int size = keys.size();
			// Indexes parts by key position, which relies on syncParts having matched the two list
			// sizes.
			for (int i = 0; i < size; i++) {
				final Part part = parts.get(i);
				// 画中心点开始的线条
				polarToPoint(point, centerX, centerY, radius, part.startAngle);
				canvas.drawLine(centerX, centerY, point.x, point.y, textPaint);
			}
		}

		for (int i = 0, size = keys.size(); i < size; i++) {
			final KeyMappingItem item = keys.get(i);
			final Part part = parts.get(i);
			final boolean touching = showDragDetail && (i == selectedPartIndex);
			if (touching) {
				// 画选中部分的填充
				rect.set(0, 0, getWidth(), getHeight());
				// 描边以路径为中线，内缩半个描边宽度使圆弧留在 View 内
				rect.inset(selectCircularRadius / 2.f, selectCircularRadius / 2.f);
				strokePaint.setStrokeWidth(selectCircularRadius);
				strokePaint.setColor(editMode ? 0x80b3b3b3 : 0x8042c1fc);
				path.reset();
				// 顺时针
				path.addArc(rect, part.startAngle, part.sweepAngle);
				canvas.drawPath(path, strokePaint);
			}

			// In edit mode the selected key's name is left out.
			if (showDragDetail && !(editMode && (i == selectedPartIndex))) {
				String name = GamingUtil.getKeyName(item);
				if (!TextUtils.isEmpty(name)) {
					// 画名字
					textPaint.setColor(0xffe7e7e7);
					textPaint.setTextSize(ExtFunctionsKt.spToPx(DimensionUtils.textSizeOf(name, false) * 0.85f));
					// Integer division, so an odd sweep places the name half a degree before the
					// slice's true middle.
					polarToPoint(point, centerX, centerY, clockwiseAxisRadius, part.startAngle + part.sweepAngle / 2);
					// Shifting the baseline by half the text height minus the descent centers the
					// glyphs vertically on the axis point.
					textPaint.getFontMetrics(fontMetrics);
					//	fontMetrics.descent	字符的最低端
					//	fontMetrics.ascent	字符的最顶端
					canvas.drawText(name, point.x, point.y + (fontMetrics.descent - fontMetrics.ascent) / 2.f - fontMetrics.descent, textPaint);
				}
			}
		}
	}

	/**
	 * Angle is in degrees, clockwise on screen; for example, 270 gives (centerX, centerY - r), the
	 * top of the wheel.
	 */
	public final void polarToPoint(PointF outPoint, int centerX, int centerY, float r, int angle) {
		final double radian = Math.toRadians(angle);
		outPoint.x = (float) (centerX + r * Math.cos(radian));
		outPoint.y = (float) (centerY + r * Math.sin(radian));
	}

	/**
	 * Sets the listener and loads keys before setEdit, because setEdit builds part views from keys
	 * and does nothing without a listener.
	 */
	@Override
	public KeyItemView bind(KeyMappingItem item, boolean editMode, HalfScreenProvider listener) {
		this.mappingItem = item;
		this.listener = listener;
		this.touchHelper = new NorsaVioDragger(item, listener, null);
		this.updateItem(item);
		this.setEdit(editMode);
		this.setScale(item.scale);
		return this;
	}

	/**
	 * Only the inner bound applies here; a maxRadius of 0 turns off the outer check.
	 */
	@Override
	public void onPositionChanged(float x, float y) {
		// 检测选中的部分
		updateSelectionAt(x, y, centerLabel.getWidth() / 2.f, 0);
	}

	public final void updateSelectionAt(float x, float y, float minRadius, float maxRadius) {
		// Converts to center-relative coordinates. A bound of zero or less turns that check off.
		x -= centerX;
		y -= centerY;
		double radius = Math.hypot(x, y);
		int selectedPartIndex = (minRadius > 0 && radius < minRadius)
				|| (maxRadius > 0 && radius > maxRadius)
				? -1 : partIndexAt(x, y);
		setSelectedPartIndex(selectedPartIndex);
	}

	/**
	 * 设置选中的 part 的下标
	 */
	private void setSelectedPartIndex(int selectedPartIndex) {
		if (selectedPartIndex == this.selectedPartIndex) {
			return;
		}

		// Unhighlights the old part view and highlights the new one; both are null outside edit
		// mode.
		NorsaVioPart last = getPartView(this.selectedPartIndex);
		if (last != null) {
			last.setHighlighted(false);
		}
		this.selectedPartIndex = selectedPartIndex;
		last = getPartView(this.selectedPartIndex);
		if (last != null) {
			last.setHighlighted(true);
		}
		invalidate();
	}

	public final @Nullable NorsaVioPart getPartView(int index) {
		if (index > -1 && index < keys.size()) {
			return partViews.get(keys.get(index));
		}
		return null;
	}

	/**
	 * 切换编辑模式
	 */
	@Override
	public final void setEdit(boolean enable) {
		if (enable == editMode) {
			return;
		}
		editMode = enable;
		setBackgroundVisible(enable);

		// Any toggle drops the existing part views; they are rebuilt only when entering edit mode
		// with keys and a listener.
		partViews.clear();
		if (!editMode || keys.isEmpty() || listener == null) {
			return;
		}
		for (KeyMappingItem item : keys) {
			// The listener must be a KeyMappingLayout here; views that are not NorsaVioPart are
			// skipped.
			KeyMappingLayout layout = ((KeyMappingLayout)listener);
			KeyItemView view = GamingUtil.createKeyView(layout, item, true, layout.keyNameVisible, layout);
			if (!(view instanceof NorsaVioPart)) {
				continue;
			}
			NorsaVioPart part = (NorsaVioPart) view;
			part.attachTo(this, false);
			partViews.put(item, part);
		}
	}

	@Override
	public boolean isEditable() {
		return created;
	}

	@Override
	public void setCreated(boolean created) {
		this.created = created;
	}

	@Override
	public boolean isDragging() {
		// True only while the wheel is selected and a slice is chosen.
		return isSelected() && selectedPartIndex > -1;
	}

	@Override
	public final void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			// The center label shows as selected only in edit mode with no slice chosen.
			centerLabel.setSelected(editMode && selectedPartIndex == -1);
		} else {
			setSelectedPartIndex(-1);
			centerLabel.setSelected(false);
		}
		invalidate();
	}

	@Override
	public void setScale(int scale) {
		GamingUtil.applyScale(this, scale);
		if (mappingItem != null) {
			// Writes the scale back so the mapping item keeps it.
			mappingItem.scale = scale;
		}
	}

	@Override
	public final boolean updateItem(KeyMappingItem item) {
		// Items failing oneOfType(16) are rejected and leave the wheel unchanged.
		if (!item.oneOfType(16)) {
			return false;
		}
		if (TextUtils.isEmpty(item.display)) {
			centerLabel.setText(R.string.gaming_key_wheel);
		} else {
			centerLabel.setText(item.display);
		}
		centerLabel.setTextSize(DimensionUtils.textSizeOf(centerLabel.getText(), false) * 0.85f);
		// A missing list is created on the item first, so the wheel and item always share one list
		// and edits to keys change item.keys.
		if (item.keys == null) {
			item.keys = new ArrayList<>();
		}
		keys = item.keys;
		syncParts();
		return true;
	}

	@Override
	public final KeyMappingItem get() {
		return mappingItem;
	}

	@Override
	public @NonNull Collection<NorsaVioPart> getNorsaVioPartAbles() {
		return partViews.values();
	}

	@Override
	public @NonNull View getView() {
		return this;
	}

	@Override
	public boolean isLocked() {
		// Reports true while the wheel holds fewer than six keys.
		return keys.size() < 6;
	}

	/**
	 * Takes the part's key out of the wheel: resets the part, clears the selection if it pointed
	 * there, drops the key and its view, and respaces the remaining slices. Parts whose key is not
	 * on the wheel are ignored.
	 */
	@Override
	public void addPart(NorsaVioPart part) {
		KeyMappingItem partData = part.get();
		if (partData == null) {
			return;
		}
		final int index = keys.indexOf(partData);
		if (index > -1) {
			part.reset();
			if (selectedPartIndex == index) {
				setSelectedPartIndex(-1);
			}
			partViews.remove(keys.remove(index));
			syncParts();
			invalidate();
		}
	}

	/**
	 * x and y are in parent coordinates, so the wheel's center in the parent is subtracted. With
	 * four keys, dropping directly right of center gives angle 0, slice 1, so the dragged key
	 * moves to index 1. The count is unchanged, so no resync is needed.
	 */
	@Override
	public void onPartMoved(NorsaVioPart part, int x, int y) {
		KeyMappingItem partData = part.get();
		if (partData == null) {
			return;
		}
		final int index = keys.indexOf(partData);
		if (index <= -1) {
			return;
		}
		// 以轮盘中心为原点计算拖动位置所在的 part
		final int target = partIndexAt(x - (getWidth() / 2.f + getX()), y - (getHeight() / 2.f + getY()));
		if (target > -1 && index != target) {
			// The selection follows the moved key only if that key was the one selected.
			if (selectedPartIndex == index) {
				selectedPartIndex = target;
			}
			keys.add(target, keys.remove(index));
			invalidate();
		}
	}

	@Override
	public void removePart(NorsaVioPart part) {
		setSelected(false);
	}

	/**
	 * Scales the part to 3 and centers it on its slice's middle angle, at two thirds of the wheel
	 * radius, in parent coordinates.
	 */
	@Override
	public void onPartSelected(NorsaVioPart part) {
		KeyMappingItem keyItem = part.get();
		final int index = keys.indexOf(keyItem);
		if (index > -1) {
			if (keyItem.scale != 3) {
				part.setScale(3);
			}
			final View partView = part.getView();
			// 放到合适的位置
			final Part axis = parts.get(index);
			int partW = partView.getWidth();
			int partH = partView.getHeight();
			boolean isLayoutReady = ViewCompat.isLaidOut(partView);
			// Before layout the view reports zero size, so positive layout-param sizes are used
			// instead.
			if (!isLayoutReady) {
				ViewGroup.LayoutParams lp = partView.getLayoutParams();
				if (lp != null && lp.width > 0 && lp.height > 0) {
					partW = lp.width;
					partH = lp.height;
				}
			}

			float r = DimensionUtils.getRadius(this) * 2.f / 3.f;
			polarToPoint(point, centerX, centerY, r, axis.startAngle + axis.sweepAngle / 2);
			NorsaVioDragger.placeWheelPart(part, (int)(getX() + point.x) - partW / 2, (int)(getY() + point.y) - partH / 2);
		}
	}

	/**
	 * Appends the part's key as the last slice and registers its view. When checked, that new
	 * slice becomes selected and the wheel is selected too.
	 */
	@Override
	public void setPartChecked(NorsaVioPart part, boolean checked) {
		final KeyMappingItem item = part.get();
		if (item == null) {
			return;
		}
		part.attachTo(NorsaVioView.this, checked);
		keys.add(item);
		// 重新同步轴角度
		partViews.put(item, part);
		syncParts();

		if (checked) {
			setSelectedPartIndex(keys.size() - 1);
			setSelected(true);
		}
		invalidate();
	}

	/**
	 * Resizes parts to the key count, then splits 360 degrees evenly, centering the first slice on
	 * 270, the top. With three keys the slices are 210 to 330, 330 to 90, and 90 to 210. With no
	 * keys, parts is left as it was.
	 */
	public final void syncParts() {
		if (keys.isEmpty()) {
			return;
		}
		final int size = keys.size();
		final int deltaCount = parts.size() - size;
		if (deltaCount > 0) {
			for (int i = 0; i < deltaCount; i++) {
				parts.remove(parts.size() - 1);
			}
		} else if (deltaCount < 0) {
			for (int i = deltaCount; i < 0; i++) {
				parts.add(new Part());
			}
		}

		// Integer division leaves 360 % size degrees uncovered just before the first slice.
		int m = 360 / size;
		int startAngle = 270 - m / 2;
		for (Part part : parts) {
			part.startAngle = startAngle;
			part.sweepAngle = m;
			// The modulo keeps angles below 360, which is what makes the last wrapping slice's end
			// smaller than its start.
			startAngle = (startAngle + part.sweepAngle) % 360;
			part.endAngle = startAngle;
		}
	}

	// 放到合适位置
	public static NorsaVioView create(@NonNull FrameLayout parent, @NonNull KeyMappingItem item, int index) {
		// Builds a 120dp square wheel whose margins come from the item's position. Pivots at the
		// center, so scaling keeps the wheel centered.
		final int size = DimensionUtils.dpToPxInt(120);
		NorsaVioView result = new NorsaVioView(parent.getContext());
		LayoutParams wheelParams = new LayoutParams(size, size);
		wheelParams.topMargin = DimensionUtils.toTopMargin(item.y, size);
		wheelParams.leftMargin = DimensionUtils.toLeftMargin(item.x, size);
		parent.addView(result, index, wheelParams);
		result.setPivotX(size / 2f);
		result.setPivotY(size / 2f);
		return result;
	}
}
