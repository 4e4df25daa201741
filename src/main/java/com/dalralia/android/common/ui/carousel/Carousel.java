/*
 * Lays every adapter item out as a square child in the same frame at one anchor point. update then
 * moves each child with a matrix computed from its distance to the scroll position offset.
 * Dragging changes offset directly. Flings and snaps go to CarouselScroller, and onScrollFinished
 * settles on the nearest whole position and selects it. Children are drawn back to front in the
 * depth order update sorts with PositionComparator. Each child's matrix and alpha reach the
 * drawing through static transformations. Setters post updater, so repeated calls collapse into
 * one pending run.
 */
package com.dalralia.android.common.ui.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AdapterView;

import com.dalralia.android.common.StyleableRes;

import java.util.Arrays;

/**
 * Shows the adapter's items around the selected one, placed by the carousel type: in a row, on a
 * circle seen from the side (rotary, cylinder) or from the front (wheel), as a cover flow or
 * receding in depth (time machine). Dragging or flinging scrolls through the items, and the
 * carousel always comes to rest on one item, which becomes the selection.
 */
public class Carousel extends AdapterView<CarouselAdapter> {

	/** The type names, indexed by type, in the order of the "type" attribute's values. */
	public static final String[] TYPE_NAMES = { "linear", "rotary", "inverted_rotary", "cylinder",
			"inverted_cylinder", "wheel", "inverted_wheel", "coverflow", "coverflow2", "time_machine",
			"inverted_time_machine" };

	/**
	 * Only the types the layout code branches on are named. Each inverted type is the index one
	 * above its plain type, as TYPE_NAMES shows.
	 */
	private static final int TYPE_LINEAR = 0;
	private static final int TYPE_CYLINDER = 3;
	private static final int TYPE_WHEEL = 5;
	private static final int TYPE_COVERFLOW = 7;
	private static final int TYPE_COVERFLOW2 = 8;
	private static final int TYPE_TIME_MACHINE = 9;

	CarouselAdapter adapter;

	int animationDuration;

	private final CarouselDataObserver observer = new CarouselDataObserver(this);
	private final CarouselScroller scroller = new CarouselScroller(this);
	private final CarouselUpdater updater = new CarouselUpdater(this);
	private final PositionComparator comparator = new PositionComparator(this);
	/**
	 * One Camera is reused for every item; save and restore around each use keep one item's
	 * rotation from adding to the next.
	 */
	private final Camera camera = new Camera();

	private int gravity;
	private int type;
	private boolean wrapEnabled;
	/**
	 * Pixels between items; 0 or less means the item size is used instead (see spacing).
	 */
	private float itemSpacing;
	private float itemSpacingMultiplier;
	/**
	 * Degrees of the circle that the items share. With count items, neighbours are arc times
	 * arcMultiplier divided by count apart, for example 360 / 8 = 45 degrees.
	 */
	private float arc;
	private float arcMultiplier;
	/**
	 * Degrees added to every item's angle, which turns the whole circle.
	 */
	private float angle;
	/**
	 * Scales the coverflow turn and sideways shift, and the time machine's vertical rise.
	 */
	private float tilt;
	/**
	 * Circle radius in pixels; at 0 or less, update derives it from the spacing and the step.
	 */
	private float radius;
	private float radiusMultiplier;
	/**
	 * Scaling is centred on this point in offset space, so items move toward it as they recede and
	 * away from it as they come nearer.
	 */
	private float viewpointOffsetX;
	private float viewpointOffsetY;

	/** Item views are square, this many pixels wide; 0 until laid out. */
	private int itemSize;
	/** The scroll position in items: a whole number when the carousel is at rest. */
	private float offset;
	/**
	 * Adapter position of the selected item, or -1 for none.
	 */
	private int selected = -1;
	/**
	 * Child indices sorted by depth in update. The array is empty until the first update, and
	 * until then getChildDrawingOrder uses plain order.
	 */
	private Integer[] drawingOrder = new Integer[0];

	private VelocityTracker velocityTracker;
	/**
	 * downX decides when a touch becomes a drag. lastX tracks only the whole pixels already
	 * applied, so the rounding remainder carries over to the next move.
	 */
	private float downX;
	private float lastX;
	private boolean dragging;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.Carousel);
		gravity = a.getInt(StyleableRes.Carousel_android_gravity, Gravity.CENTER_VERTICAL);
		animationDuration = a.getInt(StyleableRes.Carousel_android_animationDuration, 400);
		type = a.getInt(StyleableRes.Carousel_type, TYPE_LINEAR);
		wrapEnabled = a.getBoolean(StyleableRes.Carousel_wrapEnabled, false);
		itemSpacing = value(a, StyleableRes.Carousel_itemSpacing, 0);
		itemSpacingMultiplier = value(a, StyleableRes.Carousel_itemSpacingMultiplier, 1);
		arc = value(a, StyleableRes.Carousel_arc, 360);
		arcMultiplier = value(a, StyleableRes.Carousel_arcMultiplier, 1);
		angle = value(a, StyleableRes.Carousel_angle, 0);
		tilt = value(a, StyleableRes.Carousel_tilt, 0.9f);
		radius = value(a, StyleableRes.Carousel_radius, 0);
		radiusMultiplier = value(a, StyleableRes.Carousel_radiusMultiplier, 1);
		viewpointOffsetX = value(a, StyleableRes.Carousel_viewpointOffsetX, 0);
		viewpointOffsetY = value(a, StyleableRes.Carousel_viewpointOffsetY, 0);
		a.recycle();
		// The touch slop and fling thresholds come scaled for the screen density.
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		// Custom drawing order lets nearer items be drawn last. Static transformations make
		// getChildStaticTransformation apply each item's matrix and alpha.
		setChildrenDrawingOrderEnabled(true);
		setStaticTransformationsEnabled(true);
	}

	/** Reads a "dimension|float" attribute as pixels or as a plain number. */
	private static float value(TypedArray a, int index, float defValue) {
		TypedValue v = a.peekValue(index);
		if (v == null) {
			return defValue;
		}
		// A dimension such as 16dp is converted to pixels, while a plain float such as 0.9 is
		// returned unchanged.
		return v.type == TypedValue.TYPE_DIMENSION ? a.getDimension(index, defValue) : a.getFloat(index, defValue);
	}

	@Override
	public CarouselAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(CarouselAdapter adapter) {
		// The old adapter is unregistered first so that its data changes no longer reach this
		// carousel.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Any running scroll is stopped before the position is reset.
		scroller.cancel();
		// A non-empty adapter starts at item 0; an empty or null adapter starts with no selection
		// and offset 0.
		selected = adapter != null && adapter.getCount() > 0 ? 0 : -1;
		offset = Math.max(selected, 0);
		// populate requests a layout, and onLayout then runs update to place the new children.
		populate();
	}

	@Override
	public View getSelectedView() {
		// populate gives each child the index of its adapter position, so the selected child is
		// found by index.
		return selected >= 0 ? getChildAt(selected) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return selected;
	}

	/**
	 * Rebinds the item views, moves to the position without animation and tells the selection
	 * listener, -1 meaning nothing is selected.
	 */
	@Override
	public void setSelection(int position) {
		scroller.cancel();
		populate();
		// offset is set after populate; a position of -1 gives offset 0.
		offset = Math.max(position, 0);
		selected = position;
		notifySelected();
		// Items move at once without animation; update does nothing until the first layout sets
		// itemSize.
		update();
	}

	private void select(int position) {
		// The listener is told only of a change, so snapping back onto the item already selected
		// makes no call.
		if (position != selected) {
			selected = position;
			notifySelected();
		}
	}

	private void notifySelected() {
		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener == null) {
			return;
		}
		if (selected >= 0) {
			listener.onItemSelected(this, getSelectedView(), selected, adapter.getItemId(selected));
		} else {
			listener.onNothingSelected(this);
		}
	}

	/** Makes one child per adapter item, child index and position being the same. */
	private void populate() {
		int count = adapter == null ? 0 : adapter.getCount();
		// The current children are kept so the adapter can reuse them as convert views for the
		// same positions.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Params that are already CarouselLayoutParams are kept; any other kind is replaced by
			// the defaults.
			CarouselLayoutParams params = checkLayoutParams(lp) ? (CarouselLayoutParams) lp : generateDefaultLayoutParams();
			params.childIndex = i;
			// preventRequestLayout is true so that each child does not trigger its own layout; a
			// single requestLayout follows the loop.
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	public void setWrapEnabled(boolean wrapEnabled) {
		this.wrapEnabled = wrapEnabled;
		postUpdate();
	}

	public void setType(int type) {
		this.type = type;
		postUpdate();
	}

	public void setArcMultiplier(float arcMultiplier) {
		this.arcMultiplier = arcMultiplier;
		postUpdate();
	}

	public void setRadiusMultiplier(float radiusMultiplier) {
		this.radiusMultiplier = radiusMultiplier;
		postUpdate();
	}

	public void setTilt(float tilt) {
		this.tilt = tilt;
		postUpdate();
	}

	public void setItemSpacingMultiplier(float itemSpacingMultiplier) {
		this.itemSpacingMultiplier = itemSpacingMultiplier;
		postUpdate();
	}

	public void setViewpointOffsetY(int viewpointOffsetY) {
		this.viewpointOffsetY = viewpointOffsetY;
		postUpdate();
	}

	private void postUpdate() {
		// Removing the callback first means several setter calls in a row leave only one pending
		// update.
		removeCallbacks(updater);
		post(updater);
	}

	/** Distance in pixels between neighbouring items. */
	private float spacing() {
		// For example, an itemSize of 100 with no itemSpacing and a multiplier of 1.5 gives 150
		// pixels.
		return (itemSpacing > 0 ? itemSpacing : itemSize) * itemSpacingMultiplier;
	}

	/** Position of the item relative to the scroll position, taking the short way round when wrapping. */
	private float relative(int position) {
		float d = position - offset;
		int count = getChildCount();
		// With wrapping, d is shifted by whole multiples of count so that it lies between about
		// -count/2 and count/2. With 10 items, offset 9 and position 0: d = -9, round(-0.9) = -1,
		// so -9 + 10 = 1, one step ahead rather than nine behind.
		return wrapEnabled && count > 0 ? d - count * Math.round(d / count) : d;
	}

	/** Moves the items by dx pixels; a positive dx brings earlier items into view. */
	static void offsetChildren(Carousel carousel, int dx) {
		int count = carousel.getChildCount();
		float spacing = carousel.spacing();
		// With no items, or zero spacing before layout, offset stays as it is; dx / spacing would
		// otherwise be infinite.
		if (count == 0 || spacing <= 0) {
			return;
		}
		// With spacing 100, a dx of 50 moves offset back by half an item, for example from 3 to
		// 2.5.
		float offset = carousel.offset - dx / spacing;
		// Wrapping keeps offset in [0, count) even when it goes negative: -0.5 with 10 items gives
		// 9.5. Without wrapping, offset is clamped to the first and last items.
		carousel.offset = carousel.wrapEnabled ? ((offset % count) + count) % count : Math.max(0, Math.min(count - 1, offset));
		carousel.update();
	}

	/** Snaps to the nearest item, animating the rest of the way, and selects it when there. */
	void onScrollFinished() {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		int nearest = Math.round(offset);
		// With offset 2.3 and spacing 100: nearest is 2, and amount = -round(-0.3 * 100) = 30.
		// Scrolling 30 pixels brings offset back to 2.0. The selection waits until a call finds
		// amount to be 0.
		int amount = -Math.round((nearest - offset) * spacing());
		if (amount != 0) {
			scroller.scrollBy(amount);
			return;
		}
		// With wrapping, nearest can equal count (offset 9.6 of 10 rounds to 10), and % count
		// turns that into 0.
		offset = wrapEnabled ? nearest % count : Math.max(0, Math.min(count - 1, nearest));
		select((int) offset);
		update();
	}

	/** Places every item for the current type and scroll position, then redraws. */
	void update() {
		int count = getChildCount();
		// Before the first layout, itemSize is 0 and nothing is placed.
		if (count == 0 || itemSize == 0) {
			return;
		}
		float spacing = spacing();
		float step = (float) Math.toRadians(arc * arcMultiplier) / count;
		// Without a set radius, r is the apothem of a regular polygon whose sides are one spacing
		// long: spacing/2 / tan(step/2). Eight items with spacing 100 give a step of 45 degrees
		// and an r of about 121. With few items, for example 3 on 360 degrees, the tangent exceeds
		// 1, so the floor of spacing/2 applies.
		float r = radius > 0 ? radius : Math.max(spacing / 2, spacing / 2 / (float) Math.tan(step / 2));
		r *= radiusMultiplier;
		// The viewpoint's distance in pixels from the plane z = 0. Since scale = perspective /
		// (perspective - z), an item at z = -perspective is drawn at half size.
		float perspective = itemSize * 4;
		for (int i = 0; i < count; i++) {
			float d = relative(i);
			double theta = d * step + Math.toRadians(angle);
			float x = 0, y = 0, z = 0, rotationY = 0, rotationZ = 0, alpha = 1;
			// odd types are the plain ones, even ones the inverted (and coverflow2)
			int sign = type % 2 == 1 ? 1 : -1;
			if (type == TYPE_LINEAR) {
				// Linear places the items in a row, one spacing apart and all at full size.
				x = d * spacing;
			} else if (type < TYPE_WHEEL) {
				// rotary and cylinder: a circle lying flat, seen from its front; inverted from inside
				x = r * (float) Math.sin(theta);
				// At d = 0, z is 0, so the selected item keeps its size. For the plain types the
				// opposite item sits at z = -2r; the inverted types flip the sign and bring the
				// circle toward the viewer.
				z = sign * (r * (float) Math.cos(theta) - r);
				if (type >= TYPE_CYLINDER) {
					// Cylinder types also turn each item about its vertical axis by its angle on
					// the circle.
					rotationY = sign * (float) Math.toDegrees(theta);
				}
			} else if (type < TYPE_COVERFLOW) {
				// wheel: a circle standing upright, rim at the selected item
				x = r * (float) Math.sin(theta);
				// At d = 0, y is 0. Screen y grows downward, so plain wheels place the other items
				// lower and inverted wheels place them higher.
				y = sign * (r - r * (float) Math.cos(theta));
				rotationZ = sign * (float) Math.toDegrees(theta);
			} else if (type < TYPE_TIME_MACHINE) {
				// c is d clamped to [-1, 1], so only the items within one place turn gradually.
				// Farther items keep the full turn and are spaced 0.25 of a spacing apart through
				// the d term.
				float c = Math.max(-1, Math.min(1, d));
				if (type == TYPE_COVERFLOW2) {
					// coverflow2 eases the turn: at d = 0.5, c becomes sin(45 degrees), about
					// 0.71, instead of 0.5.
					c = (float) Math.sin(c * Math.PI / 2);
				}
				x = (c * 0.5f * tilt + d * 0.25f) * spacing;
				z = -Math.abs(c) * spacing / 2;
				// With tilt 0.9, the item one place to the right (d = 1) turns -81 degrees, sits
				// 0.7 of a spacing to the right and lies half a spacing deep.
				rotationY = -c * 90 * tilt;
			} else {
				// time machine: later items recede upwards (downwards when inverted), earlier ones fade
				z = -d * spacing;
				y = -sign * d * spacing * tilt / 2;
				// d = -0.5 gives alpha 0.5, and d of -1 or less hides the item; later items stay
				// fully opaque.
				alpha = Math.max(0, Math.min(1, 1 + d));
			}
			// Capping z at half the perspective keeps scale at 2 or less and the denominator below
			// above zero.
			if (z > perspective / 2) {
				// too near the viewpoint to be seen
				z = perspective / 2;
				alpha = 0;
			}
			// For example, z = -4 * itemSize gives a scale of 0.5, and z = 2 * itemSize gives 2.
			float scale = perspective / (perspective - z);
			CarouselLayoutParams lp = (CarouselLayoutParams) getChildAt(i).getLayoutParams();
			// Offsets are scaled about the viewpoint offset. With viewpointOffsetX at 0, an item
			// at x = 100 and scale 0.5 is drawn 50 pixels from the centre.
			lp.xOffset = (x - viewpointOffsetX) * scale + viewpointOffsetX;
			lp.yOffset = (y - viewpointOffsetY) * scale + viewpointOffsetY;
			lp.zOffset = z;
			// zOffset and depth hold the same value; depth is the one the drawing sort compares.
			lp.depth = z;
			lp.scale = scale;
			// rotation keeps only the turn about the vertical axis, which childAt uses to narrow
			// the hit area.
			lp.rotation = rotationY;
			lp.alpha = alpha;
			// The matrix is created once per params object and rebuilt on every update.
			if (lp.transform == null) {
				lp.transform = new Matrix();
			}
			float half = itemSize / 2f;
			// The camera rotates about the origin. preTranslate moves the item centre onto the
			// origin, and the first postTranslate moves it back. The matrix is then scaled about
			// the centre and shifted by the item offset. This order is what makes the rotation and
			// the scale pivot on the item centre.
			camera.save();
			camera.rotateY(rotationY);
			camera.rotateZ(-rotationZ);
			camera.getMatrix(lp.transform);
			camera.restore();
			lp.transform.preTranslate(-half, -half);
			lp.transform.postTranslate(half, half);
			lp.transform.postScale(scale, scale, half, half);
			lp.transform.postTranslate(lp.xOffset, lp.yOffset);
		}
		// The indices are sorted again on every update, so the drawing order follows the scroll.
		Integer[] order = new Integer[count];
		for (int i = 0; i < count; i++) {
			order[i] = i;
		}
		Arrays.sort(order, comparator);
		drawingOrder = order;
		invalidate();
	}

	/** Farther items (smaller depth) sort first, so nearer ones are drawn over them. */
	static int compareViews(Carousel carousel, View v0, View v1) {
		// Equal depths keep their index order, because Arrays.sort on objects is stable.
		return Float.compare(((CarouselLayoutParams) v0.getLayoutParams()).depth, ((CarouselLayoutParams) v1.getLayoutParams()).depth);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// If the child count has changed since the last update, plain order is used until the next
		// update rebuilds the array.
		return drawingOrder.length == childCount ? drawingOrder[i] : i;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		CarouselLayoutParams lp = (CarouselLayoutParams) child.getLayoutParams();
		// Items that update has not yet placed are drawn untransformed.
		if (lp.transform == null) {
			return false;
		}
		t.clear();
		// TYPE_BOTH makes both the matrix and the alpha take effect.
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.getMatrix().set(lp.transform);
		t.setAlpha(lp.alpha);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left - getPaddingLeft() - getPaddingRight();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		// Items are square, at most a third of the inner width and at most the inner height: 600
		// by 150 gives 150, and 600 by 300 gives 200.
		itemSize = Math.max(0, Math.min(width / 3, height));
		int cx = getPaddingLeft() + width / 2;
		int cy = getPaddingTop() + height / 2;
		// Only the vertical gravity is read; items are always centred horizontally.
		int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (vertical == Gravity.TOP) {
			cy = getPaddingTop() + itemSize / 2;
		} else if (vertical == Gravity.BOTTOM) {
			// The coordinates are this view's own, so bottom - top is its height.
			cy = bottom - top - getPaddingBottom() - itemSize / 2;
		}
		int spec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(spec, spec);
			// Every child gets the same frame at the anchor; the matrix from update does all the
			// moving.
			child.layout(cx - itemSize / 2, cy - itemSize / 2, cx - itemSize / 2 + itemSize, cy - itemSize / 2 + itemSize);
		}
		// update runs on every layout, because itemSize, and with it the spacing and the radius,
		// may have changed.
		update();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, the base class handles the touch and no tracker is obtained.
		if (getChildCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running scroll so that the finger takes over at once.
			scroller.cancel();
			downX = lastX = x;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the finger passes the touch slop, the touch stays a drag until it is lifted.
			dragging |= Math.abs(x - downX) > touchSlop;
			if (dragging) {
				// For example, a move of 10.4 pixels applies 10 and leaves lastX 0.4 behind the
				// finger, and that remainder counts toward the next move.
				int dx = Math.round(x - lastX);
				lastX += dx;
				offsetChildren(this, dx);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in pixels per second, capped at the platform maximum.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getXVelocity();
			// Only a touch that never became a drag counts as a tap on an item.
			int position = dragging ? -1 : childAt(x, event.getY());
			// A slow drag ends like a tap on empty space: the carousel snaps to the nearest item.
			if (dragging && Math.abs(velocity) > minFlingVelocity) {
				scroller.fling(velocity);
			} else if (position >= 0) {
				// A tapped item is scrolled to the middle and reported as clicked.
				int amount = -Math.round(relative(position) * spacing());
				// For example, tapping the item two places to the right with spacing 100 gives a
				// relative position of 2 and an amount of -200.
				if (amount != 0) {
					scroller.scrollBy(amount);
				} else {
					onScrollFinished();
				}
				// The click is reported at once, before the scroll to the item finishes.
				performItemClick(getChildAt(position), position, adapter.getItemId(position));
			} else {
				onScrollFinished();
			}
			// The tracker is recycled at the end of every gesture and obtained again on the next
			// one.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.recycle();
			velocityTracker = null;
			// A cancelled gesture still snaps to the nearest item.
			onScrollFinished();
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	/** Returns the position of the front-most item drawn at the point, or -1. */
	private int childAt(float x, float y) {
		// The search starts from the last item drawn, which is the nearest, so where items overlap
		// the one on top wins.
		for (int i = drawingOrder.length - 1; i >= 0; i--) {
			View child = getChildAt(drawingOrder[i]);
			CarouselLayoutParams lp = (CarouselLayoutParams) child.getLayoutParams();
			// The hit width narrows with the turn about the vertical axis: an item turned 60
			// degrees is half as wide.
			float halfWidth = itemSize * lp.scale * Math.abs((float) Math.cos(Math.toRadians(lp.rotation))) / 2;
			float halfHeight = itemSize * lp.scale / 2;
			float cx = (child.getLeft() + child.getRight()) / 2f + lp.xOffset;
			float cy = (child.getTop() + child.getBottom()) / 2f + lp.yOffset;
			// Items with alpha 0 are not drawn visibly and are skipped.
			if (lp.alpha > 0 && Math.abs(x - cx) <= halfWidth && Math.abs(y - cy) <= halfHeight) {
				return drawingOrder[i];
			}
		}
		return -1;
	}

	@Override
	protected CarouselLayoutParams generateDefaultLayoutParams() {
		return new CarouselLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public CarouselLayoutParams generateLayoutParams(AttributeSet attrs) {
		return new CarouselLayoutParams(getContext(), attrs);
	}

	@Override
	protected CarouselLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new CarouselLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// When this returns false, the framework converts the params through
		// generateLayoutParams(p) as a child is added.
		return p instanceof CarouselLayoutParams;
	}

}
