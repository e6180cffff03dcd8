package com.example.compose.jetsurvey.components

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay
import nl.dionsegijn.konfetti.compose.KonfettiView
import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import java.util.concurrent.TimeUnit

/**
 * 축하 효과를 보여주는 Confetti 컴포저블
 *
 * @param show 효과를 표시할지 여부
 * @param onAnimationComplete 애니메이션 완료 시 호출되는 콜백 함수
 * @param modifier KonfettiView에 적용되는 modifier
 */
@Composable
fun Confetti(
    show: Boolean,
    onAnimationComplete: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // show가 true일 때만 표시
    if (show) {
        // 파티클 색상 목록
        val colors = listOf(
            Color.parseColor("#FF6B6B"),
            Color.parseColor("#4ECDC4"),
            Color.parseColor("#45B7D1"),
            Color.parseColor("#96CEB4"),
            Color.parseColor("#FFEAA7"),
            Color.parseColor("#DDA0DD"),
            Color.parseColor("#98D8C8")
        )

        KonfettiView(
            modifier = modifier,
            parties = listOf(
                Party(
                    // 방향과 퍼짐 설정
                    angle = 270,
                    spread = 100,

                    // 속도 설정
                    speed = 5f,
                    maxSpeed = 50f,
                    damping = 0.9f,

                    // 시작 위치: 가로 중앙(0.5), 세로 80% 위치
                    position = Position.Relative(0.5, 0.8),
                    // 150ms 동안 최대 150개 생성
                    emitter = Emitter(duration = 150, TimeUnit.MILLISECONDS).max(150),

                    colors = colors
                )
            )
        )

        // 2.5초 후 애니메이션 완료 처리
        LaunchedEffect(show) {
            if (show) {
                // When show turns false this branch leaves composition and the effect is
                // cancelled, so the callback fires only after 2.5 s of uninterrupted display.
                delay(2500)
                // The lambda is captured when the effect starts; with show as the only key, a
                // different onAnimationComplete passed later is not the one called.
                onAnimationComplete()
            }
        }
    }
}
