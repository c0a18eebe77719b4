/*
 * Draws a floor plan of hatched cages and rack, power and cooling entities, lets the user pan and
 * pinch-zoom it, reports taps on racks, and keeps the viewport across instance-state restoration.
 * setFloorPlan turns the DTO into cage regions and padded entity rectangles, sizes the floor from
 * their union and works out the scale at which the floor fits the view. onDraw scales the canvas
 * by scaleFactor and translates each item by the scroll position, and the gesture callbacks change
 * xPosition, yPosition and scaleFactor through the clamping setters. Hit testing applies the same
 * transform in reverse, and a restored SavedState waits in savedState until the next setFloorPlan
 * applies it.
 */
package com.quasarel.floorplanview

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import com.quasarel.ebc.R
import com.quasarel.ebc.extensions.colorCompat
import com.quasarel.floorplanview.dto.EntityDto
import com.quasarel.floorplanview.dto.FloorPlanDto
import com.quasarel.floorplanview.dto.RegionDto
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The view is its own GestureDetector listener, so taps and scrolls from gestureDetector arrive at
 * the overrides below, while pinches go to ScaleListener.
 */
class FloorPlanView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs), GestureDetector.OnGestureListener {

    /**
     * Its colour is overwritten by setupRackPaint before each rack is drawn, so the resource
     * colour here only shows if nothing sets it first.
     */
    private val rackPaint = Paint().apply { color = context.colorCompat(R.color.violet_400) }
    /**
     * drawEntity fills any restricted entity with this paint instead of its type paint, whatever
     * the entity type.
     */
    private val restrictedRackPaint = Paint().apply { color = context.colorCompat(R.color.disabled_background) }
    private val powerPaint = Paint().apply { color = context.colorCompat(R.color.orange_300) }
    private val coolingPaint = Paint().apply { color = context.colorCompat(R.color.white) }
    private val backgroundPaint = Paint().apply { color = context.colorCompat(R.color.white) }
    private val borderPaint = Paint().apply {
        color = context.colorCompat(R.color.violet_400)
        style = Paint.Style.STROKE
        strokeWidth = 1f
    }
    /**
     * Either icon may be null, and the icon draw methods then skip the icon through ?.apply.
     */
    private val coolingIcon = ContextCompat.getDrawable(context, R.drawable.ic_cooling)
    private val powerIcon = ContextCompat.getDrawable(context, R.drawable.ic_rack_power)
    private val textPaint = Paint().apply { color = context.colorCompat(R.color.white) }
    private val disabledTextPaint = Paint().apply { color = context.colorCompat(R.color.disabled_text) }

    private val cageBorderPaint = Paint().apply {
        color = context.colorCompat(R.color.cage_pink)
        style = Paint.Style.STROKE
        strokeWidth = 2.5f
    }

    /**
     * This many units are trimmed off the far end of each entity along its orientation axis, which
     * leaves a gap between neighbours.
     */
    private val entityMargin = 2

    private val cornerRadius = 4f

    private var onRackClickedAction: (EntityDto) -> Unit = {}

    /**
     * Holds the canvas of the onDraw call in progress, and every draw helper reads it, so those
     * helpers can only draw inside onDraw.
     */
    private var floorPlanCanvas: Canvas? = null

    private var floorPlan: FloorPlanDto? = null
    private val entities: ArrayList<Entity> = ArrayList()
    private val regions: ArrayList<RegionDto> = ArrayList()
    private var floorWidth: Int = 0
    private var floorHeight: Int = 0

    /**
     * Scroll offset of the view's top-left corner in unscaled floor units, kept inside the floor
     * by setXPos and setYPos.
     */
    private var xPosition: Float = 0f
    private var yPosition: Float = 0f

    private val gestureDetector = GestureDetectorCompat(context, this)
    private val scaleDetector = ScaleGestureDetector(context, ScaleListener())
    /**
     * ScaleListener keeps this between minScale and 8.
     */
    private var scaleFactor = 1f
    /**
     * View size divided by floor size per axis, which is the scale at which that axis exactly
     * fits; setFloorPlan recomputes these.
     */
    private var minXScale = .8f
    private var minYScale = .8f
    private var minScale = .8f
    /**
     * Half of this is added to every coordinate, and the whole of it to the floor size, which
     * leaves a margin on each side.
     */
    private var arbitraryPadding = 16

    /**
     * Set by onRestoreInstanceState and consumed and cleared by the next setFloorPlan.
     */
    private var savedState: SavedState? = null

    /**
     * Both detectors see every event, and returning true keeps the rest of each gesture coming to
     * this view.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(ev)
        scaleDetector.onTouchEvent(ev)

        return true
    }

    /**
     * The scale is applied once outside and each item gets its own translate between save and
     * restore, so screen = (floor − position) × scale; for example, floor x 100 with xPosition 20
     * at scale 2 lands at 160 px.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        floorPlanCanvas = canvas
        floorPlanCanvas?.apply {
            canvas.save()

            scale(scaleFactor, scaleFactor)

            save()
            translate(-xPosition, -yPosition)
            // The paint order is background, then cages, then entities, so entities sit on top of
            // the cages.
            drawBackground()
            restore()

            regions.forEach {
                save()
                translate(-xPosition, -yPosition)
                drawCage(it)
                restore()
            }

            entities.forEach {
                save()
                translate(-xPosition, -yPosition)
                drawEntity(it)
                restore()
            }

            canvas.restore()
        }
    }

    /**
     * Re-running setFloorPlan here lets minXScale and minYScale use the measured size; a call made
     * before layout divides a width of 0 and leaves minScale at 0.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        floorPlan?.let { setFloorPlan(it) }
    }

    /**
     * Builds a new repeating bitmap shader from the hatch drawable on each call, and returns null
     * when the drawable can't be loaded, in which case drawCage skips that cage.
     */
    private fun cagePaint(): Paint? {
        val paint = Paint()
        val drawable: Drawable = AppCompatResources.getDrawable(context, R.drawable.bg_diagonal_hatch) ?: return null
        // Bitmap.createBitmap needs a positive width and height, so the drawable must have an
        // intrinsic size.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        paint.shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        return paint
    }

    /**
     * Safe to call again with the same DTO, as onLayout does, because both lists are cleared
     * before they are rebuilt.
     */
    fun setFloorPlan(floorPlanDto: FloorPlanDto) {
        this.floorPlan = floorPlanDto
        val padding = arbitraryPadding / 2
        entities.clear()
        regions.clear()
        val boundsKeeper = BoundsKeeper()

        // A region typed exactly "Cage" is kept whole as an outlined area; any other region adds
        // its entities, which take its orientation ("Vertical" matched exactly, anything else
        // horizontal) and its restricted flag.
        floorPlan?.floorPlanRegions?.forEach {
            if (it.type == "Cage") {
                regions.add(it)
                // The cage bounds are shifted by the same padding that drawCage uses, so the
                // computed floor covers what is drawn.
                boundsKeeper.addBounds(
                    EntityRectangle(
                        (it.startX + padding).toFloat(),
                        (it.startY + padding).toFloat(),
                        (it.startX + it.width + padding).toFloat(),
                        (it.startY + it.height + padding).toFloat()
                    )
                )
            } else {
                it.floorPlanEntities.forEach { entity ->
                    val entityDirection = if (it.orientation == "Vertical") {
                        EntityDirection.VERTICAL
                    } else {
                        EntityDirection.HORIZONTAL
                    }
                    val entityRectangle = getEntityRectangle(entity, entityDirection)
                    boundsKeeper.addBounds(entityRectangle)
                    entities.add(Entity(entityRectangle, entityDirection, entity, it.restricted))
                }
            }
        }

        // Adding left mirrors the leading margin onto the far side; for example, left 8 and right
        // 508 with padding 16 give 532. With no regions, the placeholder bounds in BoundsKeeper
        // give 1000016.
        floorWidth = (boundsKeeper.totalBounds.right + boundsKeeper.totalBounds.left + arbitraryPadding).toInt()
        floorHeight = (boundsKeeper.totalBounds.bottom + boundsKeeper.totalBounds.top + arbitraryPadding).toInt()

        // For example, a 1064 px wide view and floorWidth 532 give minXScale 2.
        minXScale = width.toFloat() / floorWidth
        minYScale = height.toFloat() / floorHeight
        minScale = min(minXScale, minYScale)

        // A restored position and scale win over the current ones, but the scale is still raised
        // to at least minScale so the floor can't shrink below the fit size.
        xPosition = savedState?.xPosition ?: xPosition
        yPosition = savedState?.yPosition ?: yPosition
        scaleFactor = max(savedState?.scaleFactor ?: scaleFactor, minScale)
        savedState = null

        invalidate()
    }

    private fun drawBackground() {
        floorPlanCanvas?.apply {
            drawRect(0f, 0f, floorWidth.toFloat(), floorHeight.toFloat(), backgroundPaint)
        }
    }

    private fun drawEntity(entity: Entity) {
        // Types are matched case-sensitively, and an entity of any other type draws nothing yet
        // still takes part in tap hit testing.
        when (entity.dto.type) {
            "rack" -> {
                setupRackPaint(entity)
                drawRack(entity)
            }
            "power" -> {
                drawEntity(entity.bounds, powerPaint, entity.restricted)
                drawPowerIcon(entity.bounds)
            }
            "cooling" -> {
                drawEntity(entity.bounds, coolingPaint, entity.restricted)
                // When the cooling entity is restricted, both calls use restrictedRackPaint, so
                // the stroked border isn't drawn.
                drawEntity(entity.bounds, borderPaint, entity.restricted)
                drawCoolingIcon(entity.bounds)
            }
        }
    }

    private fun setupRackPaint(entity: Entity) {
        val fullness = entity.dto.fullness
        // ArgbEvaluator blends each channel from blue_100 at fullness 0 to violet_400 at 1, so 0.5
        // gives the per-channel midpoint.
        rackPaint.color = ArgbEvaluator().evaluate(fullness, getColor(R.color.blue_100), getColor(R.color.violet_400)) as Int
    }

    private fun getColor(colorId: Int) = ContextCompat.getColor(context, colorId)

    private fun drawPowerIcon(bounds: EntityRectangle) {
        powerIcon?.apply {
            val rectangleWidth = bounds.right - bounds.left
            val rectangleHeight = bounds.bottom - bounds.top

            // The icon is scaled to 80% of the tighter fit; for a 40×100 rectangle and a 24×24
            // icon, min(1.667, 4.167) × 0.8 gives about 1.333, so the icon is 32×32.
            val scale = min(rectangleWidth / intrinsicWidth, rectangleHeight / intrinsicHeight) * 0.8f

            val xAdjustment = ((rectangleWidth - (intrinsicWidth * scale)) / 2)
            val yAdjustment = ((rectangleHeight - (intrinsicHeight * scale)) / 2)

            // The rectangle is inset by the leftover space on each side, which centres the icon;
            // in the example above that is 4 on x and 34 on y.
            val left = (bounds.left + xAdjustment).roundToInt()
            val right = (bounds.right - xAdjustment).roundToInt()
            val top = (bounds.top + yAdjustment).roundToInt()
            val bottom = (bounds.bottom - yAdjustment).roundToInt()
            setBounds(left, top, right, bottom)
            draw(floorPlanCanvas!!)
        }
    }

    /**
     * Same fit-and-centre steps as drawPowerIcon, applied to the cooling icon.
     */
    private fun drawCoolingIcon(bounds: EntityRectangle) {
        coolingIcon?.apply {
            val rectangleWidth = bounds.right - bounds.left
            val rectangleHeight = bounds.bottom - bounds.top

            val scale = min(rectangleWidth / intrinsicWidth, rectangleHeight / intrinsicHeight) * 0.8f

            val xAdjustment = ((rectangleWidth - (intrinsicWidth * scale)) / 2)
            val yAdjustment = ((rectangleHeight - (intrinsicHeight * scale)) / 2)

            val left = (bounds.left + xAdjustment).roundToInt()
            val right = (bounds.right - xAdjustment).roundToInt()
            val top = (bounds.top + yAdjustment).roundToInt()
            val bottom = (bounds.bottom - yAdjustment).roundToInt()
            setBounds(left, top, right, bottom)
            draw(floorPlanCanvas!!)
        }
    }

    private fun drawRack(entity: Entity) {
        drawEntity(entity.bounds, rackPaint, entity.restricted)
        // The label is drawn after the fill so the text sits on top of it.
        drawEntityLabel(entity.dto.name, entity.bounds, entity.orientation, entity.restricted)
    }

    private fun drawCage(cage: RegionDto) {
        val padding = arbitraryPadding / 2
        val cageStartX: Float = (cage.startX + padding).toFloat()
        val cageStartY: Float = (cage.startY + padding).toFloat()
        val cageEndX: Float = cageStartX + cage.width
        val cageEndY: Float = cageStartY + cage.height

        // A new shader paint is built for every cage on every frame.
        val paint = cagePaint() ?: return

        floorPlanCanvas?.apply {
            // The hatch fill goes first and the pink stroke is drawn over its edge.
            drawRoundRect(cageStartX, cageStartY, cageEndX, cageEndY, cornerRadius, cornerRadius, paint)
            drawRoundRect(cageStartX, cageStartY, cageEndX, cageEndY, cornerRadius, cornerRadius, cageBorderPaint)
        }
    }

    private fun drawEntity(bounds: EntityRectangle, paint: Paint, restricted: Boolean) {
        floorPlanCanvas?.apply {
            val usePaint = if (restricted) restrictedRackPaint else paint
            drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius, cornerRadius, usePaint)
        }
    }

    private fun drawEntityLabel(label: String, rack: EntityRectangle, orientation: EntityDirection, restricted: Boolean) {
        // Horizontal entities get their label turned 270° about the rectangle's centre, so it
        // reads bottom to top, while vertical ones keep upright text.
        val rotation = when (orientation) {
            EntityDirection.VERTICAL -> 0f
            EntityDirection.HORIZONTAL -> 270f
        }
        // save and restore confine the rotation to this one label.
        floorPlanCanvas?.save()
        floorPlanCanvas?.rotate(rotation, (rack.left + rack.right) / 2, (rack.top + rack.bottom) / 2)
        val paint = if (restricted) {
            disabledTextPaint
        } else {
            textPaint
        }
        // drawText places the baseline at y, so adding half the text-bounds height only roughly
        // centres the glyphs vertically, while the x offset of half the measured width centres
        // them exactly.
        floorPlanCanvas?.drawText(
            label,
            (rack.right + rack.left) / 2 - horizontalTextCenter(paint, label),
            (rack.bottom + rack.top) / 2 + verticalTextCenter(paint, label),
            paint
        )
        floorPlanCanvas?.restore()
    }

    /**
     * For example, xPosition 100, width 40 and padding 8 give 108..148, and a horizontal entity
     * then ends at 146 after the margin is trimmed.
     */
    private fun getEntityRectangle(entityDto: EntityDto, orientation: EntityDirection): EntityRectangle {
        val padding = arbitraryPadding / 2
        val rackStartX: Float = (entityDto.xPosition + padding).toFloat()
        val rackStartY: Float = (entityDto.yPosition + padding).toFloat()
        var rackEndX: Float = rackStartX + entityDto.width
        var rackEndY: Float = rackStartY + entityDto.height
        when (orientation) {
            EntityDirection.VERTICAL -> rackEndY -= entityMargin
            EntityDirection.HORIZONTAL -> rackEndX -= entityMargin
        }

        return EntityRectangle(rackStartX, rackStartY, rackEndX, rackEndY)
    }

    private fun horizontalTextCenter(paint: Paint, text: String) = paint.measureText(text) / 2

    private fun verticalTextCenter(paint: Paint, text: String): Float {
        val textBounds = Rect()
        paint.getTextBounds(text, 0, text.length, textBounds)
        // The integer division runs before the conversion, so a bounds height of 15 gives 7.
        return (textBounds.height() / 2).toFloat()
    }

    fun setOnRackClickedAction(action: (EntityDto) -> Unit) {
        onRackClickedAction = action
    }

    // region gestures

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // These are the coordinates of the first pointer, in view pixels.
        val touchPos = MotionEvent.PointerCoords()
        e.getPointerCoords(0, touchPos)

        // The first entity in list order that contains the tap wins; a non-rack hit still consumes
        // the tap but doesn't call the callback.
        entities.forEach {
            if (touchIsWithinEntityBounds(it, touchPos)) {
                if (it.dto.type == "rack") {
                    onRackClickedAction.invoke(it.dto)
                }
                return true
            }
        }

        return false
    }

    /**
     * Maps the bounds to screen pixels with the same (floor − position) × scale transform as
     * onDraw; the comparisons are strict, so a tap exactly on an edge misses.
     */
    private fun touchIsWithinEntityBounds(entity: Entity, touchPos: MotionEvent.PointerCoords) =
        (entity.bounds.left - xPosition) * scaleFactor < touchPos.x &&
            (entity.bounds.right - xPosition) * scaleFactor > touchPos.x &&
            (entity.bounds.bottom - yPosition) * scaleFactor > touchPos.y &&
            (entity.bounds.top - yPosition) * scaleFactor < touchPos.y

    override fun onDown(e: MotionEvent) = false

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float) = false

    /**
     * The scroll distances are in screen pixels, so dividing by scaleFactor gives floor units; a
     * 30 px drag at scale 2 moves the view by 15 units.
     */
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        setXPos(xPosition + distanceX / scaleFactor)
        setYPos(yPosition + distanceY / scaleFactor)
        invalidate()
        return true
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onShowPress(e: MotionEvent) {
    }

    private fun setXPos(newX: Float) {
        this.xPosition = newX
        // The bound is the floor size minus the visible span, which is (view width / scaleFactor);
        // for example, floor 532, minXScale 2 and scale 4 show 266 units, so the offset can go up
        // to 266.
        val maxXPosition = floorWidth - (floorWidth * minXScale / scaleFactor)
        if (newX > maxXPosition) {
            this.xPosition = maxXPosition
        }
        // The zero floor is checked last, so when the visible span is wider than the floor the
        // bound goes negative and the position settles at 0.
        if (this.xPosition < 0f) {
            this.xPosition = 0f
        }
    }

    private fun setYPos(newY: Float) {
        this.yPosition = newY
        val maxYPosition = floorHeight - (floorHeight * minYScale / scaleFactor)
        if (newY > maxYPosition) {
            this.yPosition = maxYPosition
        }
        if (this.yPosition < 0f) {
            this.yPosition = 0f
        }
    }

    // endregion gestures

    // region bounds stuff

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        /**
         * The clamp to [minScale, 8] can leave the scale unchanged at either limit, and the
         * epsilon check then skips the position shift and the redraw.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val previousScaleFactor = scaleFactor
            scaleFactor *= detector.scaleFactor
            scaleFactor = max(minScale, min(scaleFactor, 8f))
            if (abs(previousScaleFactor - scaleFactor) > 0.000001f) {
                fixScaledPosition(detector)
                invalidate()
            }

            return true
        }

        private fun fixScaledPosition(detector: ScaleGestureDetector) {
            // The position shifts by the gap between the focus offset at the old scale (the offset
            // at the new scale times this step's factor) and that at the new scale, so the point
            // under the pinch focus stays there. Zooming in moves the view toward the focus.
            val scaledFocusX = detector.focusX / scaleFactor
            val scaledFocusY = detector.focusY / scaleFactor
            val previouslyScaledFocusX = scaledFocusX * detector.scaleFactor
            val previouslyScaledFocusY = scaledFocusY * detector.scaleFactor
            // For example, a focus at 400 px with the scale going from 2 to 4 shifts the position
            // by 200 − 100 = 100 units, so the floor point x + 200 stays under the focus.
            setXPos(xPosition + previouslyScaledFocusX - scaledFocusX)
            setYPos(yPosition + previouslyScaledFocusY - scaledFocusY)
        }
    }

    /**
     * Grows a union rectangle; the first rectangle added replaces the placeholder instead of being
     * merged with it.
     */
    private inner class BoundsKeeper {
        var totalBounds: EntityRectangle = EntityRectangle(0f, 0f, 1000000f, 1000000f)
        var boundsSet = false

        fun addBounds(bounds: EntityRectangle) {
            if (!boundsSet) {
                totalBounds = EntityRectangle(bounds.left, bounds.top, bounds.right, bounds.bottom)
                boundsSet = true
            } else {
                totalBounds = EntityRectangle(
                    min(totalBounds.left, bounds.left),
                    min(totalBounds.top, bounds.top),
                    max(totalBounds.right, bounds.right),
                    max(totalBounds.bottom, bounds.bottom)
                )
            }
        }
    }

    /**
     * bounds already include the padding and the margin trim, so drawing and hit testing use them
     * as they are.
     */
    private inner class Entity(
        val bounds: EntityRectangle,
        val orientation: EntityDirection,
        val dto: EntityDto,
        val restricted: Boolean
    )

    private inner class EntityRectangle(
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float
    )

    enum class EntityDirection {
        HORIZONTAL,
        VERTICAL
    }

    // endregion bounds stuff

    // region dealing with layout turning

    class SavedState : BaseSavedState {
        /**
         * writeToParcel writes these in the order scale, x, y, and the Parcel constructor must
         * read them back in that same order.
         */
        val scaleFactor: Float
        val xPosition: Float
        val yPosition: Float

        constructor(superState: Parcelable?, scaleFactor: Float, xPosition: Float, yPosition: Float) : super(superState) {
            this.scaleFactor = scaleFactor
            this.xPosition = xPosition
            this.yPosition = yPosition
        }

        private constructor(`in`: Parcel) : super(`in`) {
            scaleFactor = `in`.readFloat()
            xPosition = `in`.readFloat()
            yPosition = `in`.readFloat()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeFloat(scaleFactor)
            out.writeFloat(xPosition)
            out.writeFloat(yPosition)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(inParcel: Parcel): SavedState {
                    return SavedState(inParcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        return SavedState(super.onSaveInstanceState(), scaleFactor, xPosition, yPosition)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        // The viewport isn't applied here: setFloorPlan applies it later, once it has computed
        // minScale for clamping.
        super.onRestoreInstanceState(state.superState)
        savedState = state
    }

    // endregion dealing with layout turning
}
