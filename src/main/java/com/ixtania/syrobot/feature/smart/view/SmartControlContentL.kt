/*
 * Renders a surface where the user traces a route with one finger, then replays it as a moving dot
 * while sending matching drive actions to SmartViewModel. Touch input fills touchPoints, and the
 * start/pause button passes those points to TrajectoryAnalyzer. The analyzer returns smoothed
 * points for display and a list of Straight and Turn commands. startPlayback walks that list on a
 * coroutine, moving the dot and arrow angle through setter lambdas and calling back once per
 * command so the composable can turn it into a ViewModel action. isPlaying, isPaused and
 * playbackJob are shared by the gesture handler, the button and the playback loop, and a fresh
 * touch cancels any running playback.
 */
package com.ixtania.syrobot.feature.smart.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixtania.syrobot.R
import com.ixtania.syrobot.feature.smart.model.SmartSkin
import com.ixtania.syrobot.feature.smart.model.SmartViewModel
import com.ixtania.syrobot.feature.smart.util.TrajectoryAnalyzer
import com.ixtania.syrobot.feature.smart.util.TrajectoryAnalyzer.Companion.toPoint
import com.ixtania.syrobot.util.common.convertPxToDp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "SmartControlContentL"

/**
 * Holds all drawing and playback state in remembered Compose state, so the gesture handler, the
 * button and the playback lambdas read and write the same values across recompositions.
 */
@Composable
fun SmartControlContentL(viewModel: SmartViewModel, modifier: Modifier) {

    // The Triple holds the line colour, the start drawable and the pause drawable; the zero ids
    // hide the button until the effect below fills in the real skin.
    var skinRes by remember { mutableStateOf(Triple(Color.Transparent, 0, 0)) }
    // Keyed on viewModel.skin, so the colours and icons are looked up again whenever the skin
    // changes.
    LaunchedEffect(viewModel.skin) {
        skinRes = getSkinResources(viewModel.skin)
    }
    // Measured height in pixels of the outer Box; the touch area's offset and height are derived
    // from it.
    var contentHeight by remember { mutableStateOf(0) }

    // 触摸监听
    var isPaused by remember { mutableStateOf(false) }
    // True from the button press that starts playback until onComplete runs; while it is true and
    // not paused, new touches are ignored.
    var isPlaying by remember { mutableStateOf(false) }
    // The raw finger trace while drawing, and the smoothed trace once playback starts; the Canvas
    // draws whatever this list holds.
    val touchPoints = remember { mutableStateListOf<Offset>() }
    val smoothPoints = remember { mutableStateListOf<Offset>() }
    val simplifyPoints = remember { mutableStateListOf<Offset>() }

    // 播放
    var playbackJob by remember { mutableStateOf<Job?>(null) }

    // Null hides the dot; playback sets it on every Straight frame and onComplete clears it.
    var dotPosition by remember { mutableStateOf<Offset?>(null) }
    // Turn frames add their deltas to this value instead of replacing it, so it must start from
    // the value set when playback begins.
    var angleDegrees by remember { mutableStateOf(0f) }

    // commandIndex and stepIndex are read by startPlayback only when it starts a command or a
    // Straight frame loop; the button resets both to 0 before each run.
    var commandList by remember { mutableStateOf<List<TrajectoryAnalyzer.Command>>(emptyList()) }
    var commandIndex by remember { mutableStateOf(0) }
    var stepIndex by remember { mutableStateOf(0) }

    // Playback coroutines run in this scope, so they are cancelled when the composable leaves the
    // composition.
    val scope = rememberCoroutineScope()


    Box(modifier = modifier
        .onSizeChanged {
            // Integer pixels; for example, 900 px gives a touch area offset of 900*65/300 = 195 px
            // and a height of 900*180/300 = 540 px, and each value then goes through
            // convertPxToDp.
            contentHeight = it.height
        }, contentAlignment = Alignment.TopStart) {
        // 触摸监听
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = convertPxToDp(contentHeight * 65 / 300))
                .height(convertPxToDp(contentHeight * 180 / 300))
                .clipToBounds()
                .pointerInput(Unit) {
                // awaitEachGesture waits for every pointer to lift before starting the next round,
                // so each down begins a separate gesture.
                awaitEachGesture {
                    // During active playback the down is taken and dropped, so the trace cannot
                    // change mid-run; while paused, drawing is allowed and replaces the route.
                    if (isPlaying && !isPaused) {
                        awaitFirstDown()
                        return@awaitEachGesture
                    }

                    val down = awaitFirstDown()
                    // A new trace ends any old playback and clears the dot and angle, so the
                    // canvas shows only the new line.
                    playbackJob?.cancel()
                    isPlaying = false
                    dotPosition = null
                    angleDegrees = 0f
                    touchPoints.clear()
                    touchPoints.add(down.position)

                    // Only the first finger is followed; the loop ends when that pointer is lifted
                    // or no longer appears in the event.
                    val pointerId = down.id
                    while (true) {
                        val event = awaitPointerEvent()
                        val change = event.changes.firstOrNull { it.id == pointerId } ?: break
                        if (!change.pressed) break
                        touchPoints.add(change.position)
                        change.consume()
                    }
                }
            }, contentAlignment = Alignment.TopStart
        ) {
            //路线
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Draws nothing until at least two points exist, so a single tap leaves no line.
                drawPathFromPoints(touchPoints, skinRes.first, 10.dp)
                //点
                drawDotArrow(dotPosition, angleDegrees)
            }
        }

        //暂停按钮
        if (skinRes.second != 0 && skinRes.third != 0) {
            // Shows the pause image while the route is actively playing, and the start image when
            // idle or paused.
            val pauseRes = if (isPlaying && !isPaused) skinRes.third else skinRes.second
            val imagePainter = painterResource(id = pauseRes)
            val interactionSource = remember { MutableInteractionSource() }

            Image(
                painter = imagePainter,
                contentDescription = "",
                modifier = Modifier
                    .padding(start = 0.dp, top = 0.dp, end = 32.dp, bottom = 16.dp)
                    .width(40.dp)
                    .height(46.dp)
                    .align(Alignment.BottomEnd)
                    .clickable( //暂停或者播放
                        indication = null,
                        interactionSource = interactionSource
                    ) {
                        // With no trace, the button does nothing; while playing it only toggles
                        // pause, and otherwise it builds commands and starts a new run.
                        if (touchPoints.isNotEmpty()) {
                            if (isPlaying) {
                                isPaused = !isPaused
                                if (isPaused) {
                                    //暂停
                                    viewModel.handleControlAction(SmartViewModel.ControlAction.Pause)
                                } else {
                                    //继续
                                    viewModel.handleControlAction(SmartViewModel.ControlAction.Resume)
                                }
                            } else {
                                //平滑处理
                                isPlaying = true
                                // Both indices go back to 0 so startPlayback begins at the first
                                // command and the first frame.
                                isPaused = false
                                commandIndex = 0
                                stepIndex = 0
                                // processSimplifyPoints and processTrajectory below both read the
                                // raw touchPoints, so they must run before touchPoints is replaced
                                // with the smoothed list.
                                val analyzer = TrajectoryAnalyzer()
                                smoothPoints.clear()
                                smoothPoints.addAll(analyzer.smoothPath(touchPoints.map {
                                    it.toPoint()
                                }).map { it.toOffset() })
                                simplifyPoints.clear()
                                simplifyPoints.addAll(analyzer.processSimplifyPoints(touchPoints)
                                    .map { it.toOffset() })
                                //通过数组坐标获取一组移动、旋转指令
                                commandList = analyzer.processTrajectory(touchPoints)
                                //替换点数组
                                touchPoints.clear()
                                // After this, the canvas draws the smoothed path instead of the
                                // raw finger trace.
                                touchPoints.addAll(smoothPoints)
                                //初始化角度
                                val firstCommand = commandList.firstOrNull()
                                if (firstCommand != null && firstCommand is TrajectoryAnalyzer.Command.Straight) {
                                    // The start angle is set only when the first command is a
                                    // Straight; otherwise the arrow keeps the 0 set when the trace
                                    // began.
                                    angleDegrees = analyzer.angleInit(firstCommand.segment) - 270
                                }
                                //开启播放
                                playbackJob = scope.launch {
                                    // The inner launch in startPlayback uses this coroutine's
                                    // scope, so cancelling playbackJob on a new touch also stops
                                    // the animation loop.
                                    startPlayback(this,
                                        commandList,
                                        { dotPosition = it },
                                        { angleDegrees += it },
                                        {
                                            // isPaused is not cleared here; the next press of the
                                            // button clears it before the next run.
                                            isPlaying = false
                                            dotPosition = null
                                        },
                                        { commandIndex },
                                        { commandIndex = it },
                                        { stepIndex },
                                        { stepIndex = it },
                                        { isPaused },
                                        { command, duration ->
                                            when (command) {
                                                // Each LineCommand becomes one ViewModel action:
                                                // Force becomes a vertical change, Left becomes
                                                // DirectionChange(true) and Right becomes
                                                // DirectionChange(false).
                                                LineCommand.Stop -> {
                                                    viewModel.handleControlAction(SmartViewModel.ControlAction.Stop)
                                                }

                                                LineCommand.Force -> {
                                                    viewModel.handleControlAction(
                                                        SmartViewModel.ControlAction.VerticalChange(
                                                            true, true
                                                        )
                                                    )
                                                }

                                                LineCommand.Left -> {
                                                    viewModel.handleControlAction(
                                                        SmartViewModel.ControlAction.DirectionChange(
                                                            true
                                                        )
                                                    )
                                                }

                                                LineCommand.Right -> {
                                                    viewModel.handleControlAction(
                                                        SmartViewModel.ControlAction.DirectionChange(
                                                            false
                                                        )
                                                    )
                                                }
                                            }
                                        })
                                }
                            }
                        }
                    })
        }
    }
}

/**
 * The when is used as an expression, so it must cover every SmartSkin value and cannot fall
 * through to a default.
 */
private fun getSkinResources(skin: SmartSkin): Triple<Color, Int, Int> {
    return when (skin) {
        SmartSkin.BLUE -> Triple(
            Color(0, 157, 255),
            R.drawable.smart_line_start_blue,
            R.drawable.smart_line_pause_blue
        )

        SmartSkin.RED -> Triple(
            Color(255, 0, 0),
            R.drawable.smart_line_start_red,
            R.drawable.smart_line_pause_red
        )

        SmartSkin.YELLOW -> Triple(
            Color(255, 155, 0),
            R.drawable.smart_line_start_yellow,
            R.drawable.smart_line_pause_yellow
        )
    }
}

/**
 * Joins the points in list order as one polyline; round caps and joins keep the thick line smooth
 * at sharp corners.
 */
private fun DrawScope.drawPathFromPoints(
    points: List<Offset>, lineColor: Color, lineWidth: Dp
) {
    if (points.size > 1) {
        val path = Path().apply {
            moveTo(points.first().x, points.first().y)
            for (point in points.drop(1)) {
                lineTo(point.x, point.y)
            }
        }
        drawPath(
            path,
            color = lineColor,
            style = Stroke(
                width = lineWidth.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round
            )
        )
    }
}

/**
 * Draws a filled green circle 20 dp across, centred on the dot, and draws nothing while the
 * position is null.
 */
private fun DrawScope.drawDotArrow(dotPosition: Offset?, degrees: Float) {
    dotPosition?.let { dot ->
        val arrowLength = 30.dp.toPx()

        // 绘制圆形

        val buttonSize = 20.dp.toPx()

        // 绘制圆形填充
        drawCircle(
            color = Color.Green,
            radius = buttonSize / 2, // 半径为激活状态按钮的宽度除以2
            center = dot
        )
    }
}


/**
 * Runs the commands in order on a child coroutine of scope, animating every frame with a 40 ms
 * delay. The pause checks come before each command is sent and before each frame, so a paused run
 * neither sends new drive actions nor moves the dot. After the last command, it sends Stop and
 * calls onComplete on the main thread.
 */
fun startPlayback(
    scope: CoroutineScope,
    commandList: List<TrajectoryAnalyzer.Command>,
    setDotPosition: (Offset) -> Unit,
    setRotation: (Float) -> Unit,
    onComplete: () -> Unit,
    getCommandIndex: () -> Int,
    setCommandIndex: (Int) -> Unit,
    getStepIndex: () -> Int,
    setStepIndex: (Int) -> Unit,
    isPaused: () -> Boolean,
    sendBluetoothCommand: (LineCommand, Long) -> Unit,
) {
    scope.launch {
        var currentCommandIndex = getCommandIndex()
        // Resumes from the stored command index, which the button sets to 0 before each run.
        while (currentCommandIndex < commandList.size) {
            val command = commandList[currentCommandIndex]
            setCommandIndex(currentCommandIndex)
            when (command) {
                is TrajectoryAnalyzer.Command.Straight -> {
                    // Ten frames per second of duration; for example, 1000 ms gives 100 frames,
                    // and the floor of 1 keeps very short segments animated.
                    val totalFrames = (command.durationMs * 0.1).coerceAtLeast(1.0)
                    val dx = command.segment.end.x - command.segment.start.x
                    val dy = command.segment.end.y - command.segment.start.y

                    val duration = command.durationMs

                    while (isPaused()) {
                        delay(100)
                    }
                    sendBluetoothCommand(LineCommand.Force, duration)

                    // The range is inclusive, so 100 frames run 101 times, with progress from
                    // 0/100 to 100/100, and the dot ends exactly on the segment end.
                    for (frame in getStepIndex()..totalFrames.toInt()) {
                        // 暂停时停留在当前帧
                        while (isPaused()) {
                            delay(100)
                        }
                        // Progress is frame over the truncated total; for example, frame 25 of 100
                        // places the dot a quarter of the way from start to end.
                        val progress = frame.toFloat() / totalFrames.toInt().toFloat()
                        withContext(Dispatchers.Main) {
                            setDotPosition(
                                Offset(
                                    (command.segment.start.x + dx * progress).toFloat(),
                                    (command.segment.start.y + dy * progress).toFloat()
                                )
                            )
                        }
                        setStepIndex(frame)
                        delay(40)
                    }
                    // Reset so the next Straight command starts its frame loop from 0 instead of
                    // the last frame of this one.
                    setStepIndex(0)
                }

                is TrajectoryAnalyzer.Command.Turn -> {
                    // For example, 90° gives 22.5 frames, truncated to 22. Those 22 frames run, and
                    // each adds 90/22° to the arrow.
                    val totalFrames = (command.angle * 0.25).coerceAtLeast(1.0)

                    val duration = command.angle
                    val type = when (command.direction) {
                        TrajectoryAnalyzer.TurnType.Left -> {
                            LineCommand.Left
                        }

                        TrajectoryAnalyzer.TurnType.Right -> {
                            LineCommand.Right
                        }
                    }

                    while (isPaused()) {
                        delay(100)
                    }
                    sendBluetoothCommand(type, duration.toLong())

                    for (frame in 0 until totalFrames.toInt()) {
                        while (isPaused()) {
                            delay(100)
                        }
                        withContext(Dispatchers.Main) {
                            // Left turns give negative deltas and right turns positive ones, and
                            // they add to the current arrow angle through setRotation.
                            val gradient = command.angle / totalFrames.toInt() * (if (command.direction == TrajectoryAnalyzer.TurnType.Left) {
                                -1
                            } else {
                                1
                            })
                            setRotation(gradient.toFloat())
                        }
                        delay(40)
                    }
                }
            }
            currentCommandIndex++
        }

        // Sent only after the whole list finishes; if the job is cancelled first, this line is
        // never reached.
        sendBluetoothCommand(LineCommand.Stop, 0)

        withContext(Dispatchers.Main) {
            onComplete()
        }
    }
}
