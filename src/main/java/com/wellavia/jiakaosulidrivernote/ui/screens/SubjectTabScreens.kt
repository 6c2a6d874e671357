/*
 * Builds two offline study screens for driving-test subjects two and three. Each screen has a row
 * of three tool buttons that open text dialogs, a scrolling list of project cards, and a
 * "mastered" badge on each card. Mastered names are stored through Prefs under one key per screen
 * ("sub2_mastered" or "sub3_mastered"). Each screen reads that set into remembered state once,
 * then replaces it with the set returned by toggleMastered on every tap, so the counters and card
 * borders recompose from it. Subject two's cards come from SubjectViewModel.subject2ExamList and
 * are matched by name to the local guide map. Subject three uses its own fixed list of name/action
 * pairs.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.wellavia.jiakaosulidrivernote.R
import com.wellavia.jiakaosulidrivernote.ui.theme.AccentSoft
import com.wellavia.jiakaosulidrivernote.ui.theme.Background
import com.wellavia.jiakaosulidrivernote.ui.theme.CardBackground
import com.wellavia.jiakaosulidrivernote.ui.theme.CardBorder
import com.wellavia.jiakaosulidrivernote.ui.theme.Divider
import com.wellavia.jiakaosulidrivernote.ui.theme.OnPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.Primary
import com.wellavia.jiakaosulidrivernote.ui.theme.PrimaryLight
import com.wellavia.jiakaosulidrivernote.ui.theme.Success
import com.wellavia.jiakaosulidrivernote.ui.theme.SuccessSoft
import com.wellavia.jiakaosulidrivernote.ui.theme.TextPrimary
import com.wellavia.jiakaosulidrivernote.ui.theme.TextSecondary
import com.wellavia.jiakaosulidrivernote.viewmodel.SubjectTwoExamProject
import com.wellavia.jiakaosulidrivernote.viewmodel.SubjectViewModel

// ============================================================
// 通用：考试工具行、信息弹窗与已掌握记录
// ============================================================

/**
 * 科目二/三考试工具行：考试流程 / 考试规则 / 考试标准（点击弹出离线文本信息弹窗）。
 */
@Composable
private fun OfflineExamToolsRow(
    onFlow: () -> Unit,
    onRule: () -> Unit,
    onStandard: () -> Unit
) {
    // Top alignment keeps the three cards aligned along their upper edge if one label wraps and
    // makes its card taller.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each Triple holds an icon, a label and a callback, and forEach destructures it.
        // weight(1f) splits the width left after the two 10dp gaps into three equal cards, and the
        // whole card is the tap target.
        listOf(
            Triple(R.drawable.icon_subject_two_exam_flow, "考试流程", onFlow),
            Triple(R.drawable.icon_subject_two_exam_rule, "考试规则", onRule),
            Triple(R.drawable.icon_subject_two_exam_stanrd, "考试标准", onStandard)
        ).forEach { (icon, label, action) ->
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(14.dp))
                    .background(CardBackground)
                    .border(1.dp, CardBorder, RoundedCornerShape(14.dp))
                    .clickable { action() }
                    .padding(vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The label is also used as the content description, so assistive tools read the
                // same text that is shown.
                Image(painter = painterResource(icon), contentDescription = label, modifier = Modifier.size(34.dp))
                Spacer(Modifier.height(6.dp))
                Text(text = label, color = TextPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/**
 * Tapping outside the dialog and pressing the confirm button both call onDismiss. Callers pass a
 * lambda that resets their state to null, so the dialog stays on screen only while that state is
 * non-null.
 */
@Composable
private fun OfflineInfoDialog(title: String, body: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("知道了") } },
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(body, color = TextPrimary, fontSize = 13.sp, lineHeight = 20.sp) },
        containerColor = Background, titleContentColor = TextPrimary, textContentColor = TextSecondary
    )
}

/** 已掌握项本地持久化（Prefs 单例，以「|」分隔保存）。*/
private fun readMastered(key: String): Set<String> {
    // The stored value is split on "|" and empty pieces are dropped. So the default "" (nothing
    // saved yet) gives an empty set, and "起步|会车" gives {起步, 会车}. Repeated names collapse into one
    // entry through toSet.
    val raw = com.wellavia.jiakaosulidrivernote.util.Prefs.getString(key, "")
    return raw.split("|").filter { it.isNotEmpty() }.toSet()
}
/**
 * Reads the set again from Prefs instead of trusting the caller's copy, flips the item's
 * membership, writes the joined set back and returns it so the caller can store it as state.
 * Example: stored "A", toggle "B" writes "A|B" and returns {A, B}. Toggling "A" after that writes
 * "B". Removing the last item writes "", which reads back as an empty set.
 */
private fun toggleMastered(key: String, item: String): Set<String> {
    val cur = readMastered(key).toMutableSet()
    if (cur.contains(item)) cur.remove(item) else cur.add(item)
    com.wellavia.jiakaosulidrivernote.util.Prefs.putString(key, cur.joinToString("|"))
    return cur
}

// ============================================================
// 科目二：五项要点
// 直接展示五大考试项目（含要点 + 详细步骤 + 扣分红线），点击查看详情
// ============================================================

@Composable
fun SubjectTwoTab(navController: NavController) {
    // Only forwards the navigation controller and the view model's exam list; all state lives in
    // Subject2OfflineScreen.
    Subject2OfflineScreen(navController, SubjectViewModel.subject2ExamList)
}

/** 科目二单项演练要点（文字详情）。*/
private data class PracticalProjectGuide(
    val name: String,
    val iconRes: Int,
    val keyPoint: String,     // 卡片上直接露出的核心要点
    val penaltyLine: String,  // 扣分红线
    val steps: List<String>   // 详细步骤
)

/**
 * Keyed by project name. Subject2OfflineScreen looks up each exam item by its exact name. An item
 * whose name has no key here gets the fallback icon, no key-point lines and a card that does
 * nothing when tapped.
 */
private val Subject2Guides: Map<String, PracticalProjectGuide> = mapOf(
    "侧方位停车" to PracticalProjectGuide(
        "侧方位停车", R.drawable.enter_subject_two_p1,
        "90秒内完成，库位长1.5倍车长+1米，右后轮与库角保持30cm",
        "车身出线、压库边线、中途停车超2秒扣100分；未打转向灯扣10分",
        listOf(
            "1. 车身距右侧库边线约30cm平行驶过库位，前轮过前库线停车。",
            "2. 挂倒挡，观察右后视镜库前角消失后向右打死方向。",
            "3. 看左后视镜出现右后库角立即回正方向，左后轮压虚线向左打死。",
            "4. 车身与库线平行停车，挂1挡开左转向灯驶出库位。"
        )
    ),
    "定点停车与坡道起步" to PracticalProjectGuide(
        "定点停车与坡道起步", R.drawable.enter_subject_two_p2,
        "前保险杠停于桩杆线上，右轮距边线<=30cm，30秒内平稳起步",
        "溜车>30cm、起步超时30秒、前轮压线或脱线扣100分；熄火扣10分",
        listOf(
            "1. 靠边上坡对齐雨刮凸点与右侧边线，保持30cm边距。",
            "2. 观察左后视镜下沿重合粗黄线时踩离合与刹车停稳，拉紧手刹。",
            "3. 慢抬离合至车身明显抖动（半联动），稳住左脚松手刹平稳上坡。"
        )
    ),
    "倒车入库" to PracticalProjectGuide(
        "倒车入库", R.drawable.enter_subject_two_p3,
        "210秒内完成左右两倒，控制最低车速，宁慢勿停",
        "不按规定路线顺序行驶、车身压线、未完全入库或超时扣100分",
        listOf(
            "1. 车头过控制线后挂倒挡，看左后视镜下沿盖住控制线立即打死。",
            "2. 观察右/左后视镜车身与库角约30cm间距，适时回半圈微调。",
            "3. 车身与两侧库线平行时迅速回正，后视镜下沿盖库前线停车。"
        )
    ),
    "曲线行驶" to PracticalProjectGuide(
        "曲线行驶", R.drawable.enter_subject_two_p4,
        "车头画弧走外圈，左弯靠右、右弯靠左，低速匀速修正",
        "车轮轧道路边缘线扣100分；中途停车扣5分",
        listOf(
            "1. 车头居中进入弯道，先向左弯：观察左车头角贴右边缘线慢打一圈。",
            "2. 随弧度微调方向保持车角始终沿外线走。",
            "3. 切入右弯时先回正，待右车头角贴左边缘线向右打一圈驶出。"
        )
    ),
    "直角转弯" to PracticalProjectGuide(
        "直角转弯", R.drawable.enter_subject_two_p5,
        "进弯前开启对应转向灯（出弯回灯），内轮差预留30cm",
        "车轮轧道路边缘线扣100分；未开启或错误使用转向灯扣10分",
        listOf(
            "1. 车身靠弯道外侧约30cm平行驶入，提前打开转向灯。",
            "2. 当内侧门把手或车窗下沿对齐直角内角线时，迅速向转弯侧打死。",
            "3. 车身将正时及时回正方向，并关闭转向灯。"
        )
    )
)

/** 科目二五项考试信息（图标→考试要点/评分标准/注意事项）。*/
@Composable
private fun Subject2OfflineScreen(navController: NavController, subjectTwoExams: List<SubjectTwoExamProject>) {
    // Shared by all three tool buttons. Each one stores a title/body pair, and null means no
    // dialog is shown.
    var examInfoDialog by remember { mutableStateOf<Pair<String, String>?>(null) }
    // 点项目展示离线文字详解
    var selectedGuide by remember { mutableStateOf<PracticalProjectGuide?>(null) }
    // Prefs is read only when this state is first remembered. After that it changes only through
    // toggleMastered, whose result replaces it and triggers recomposition.
    var mastered2 by remember { mutableStateOf(readMastered("sub2_mastered")) }

    // The card list below takes weight(1f), so it fills whatever height is left after the top bar,
    // tool row and header. Only the list scrolls.
    Column(
        modifier = Modifier.fillMaxSize().background(Background),
        horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top
    ) {
        // 移动端导航栏
        SubPageTopBar("科目二五项要点") { navController.popBackStack() }

        // 考试工具行（离线文本）
        OfflineExamToolsRow(
            onFlow = { examInfoDialog = "科目二考试流程" to (
                "1. 候考区刷身份证核验身份，领取语音测试设备后进入考场。\n" +
                "2. 上车调整座椅与左右后视镜、系好安全带，确认空挡启动。\n" +
                "3. 依次完成：倒车入库 → 侧方位停车 → 坡道定点停车与起步 → 直角转弯 → 曲线行驶。"
            ) },
            onRule = { examInfoDialog = "科目二考试规则" to (
                "1. 满分 100 分，80 分及以上合格。\n" +
                "2. 倒车入库限时 210 秒，侧方位停车限时 90 秒，坡道起步限时 30 秒。\n" +
                "3. 进入项目区域后中途不得随意停车超过 2 秒，否则扣分或直接不合格。"
            ) },
            onStandard = { examInfoDialog = "科目二扣分标准" to (
                "• 车身出线、车轮压边缘线、不按规定路线行驶：扣 100 分。\n" +
                "• 坡道定点前保险杠未停准桩杆线或边距 >30cm：扣 10 分，>50cm 扣 100 分。\n" +
                "• 起步熄火：扣 10 分；坡道后溜超 30cm：扣 100 分。"
            ) }
        )

        // 表头：必考五项离线点位卡片 + 已掌握数量
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
        ) {
            Text("必考五项离线点位卡片", color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The numerator is the size of the stored mastered set and the denominator is the exam
            // list length. Marking two of five items shows "已掌握 2/5".
            Text("已掌握 ${mastered2.size}/${subjectTwoExams.size}", color = PrimaryLight, fontSize = 12.sp)
        }

        Column(
            modifier = Modifier.fillMaxWidth().weight(1f)
                .verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            subjectTwoExams.forEach { item ->
                val g = Subject2Guides[item.name]
                // The guide's icon wins when a guide exists. Otherwise the item's file name goes
                // through drawableResOf, for example "enter_subject_two_p3.webp" maps to
                // enter_subject_two_p3, and an unknown name maps to the app logo.
                val drawableRes = g?.iconRes ?: drawableResOf(item.iconRes)
                // Mastery is checked by name, so a mark stays attached to the project even if the
                // list order changes. The flag drives both the green border tint and the badge
                // text and colours.
                val isMastered = mastered2.contains(item.name)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(CardBackground)
                        .border(1.dp, if (isMastered) Success.copy(alpha = 0.6f) else CardBorder, RoundedCornerShape(16.dp))
                        .clickable { if (g != null) selectedGuide = g }
                        .padding(14.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // 左：项目图标
                        Image(
                            painter = painterResource(drawableRes), contentDescription = item.name,
                            modifier = Modifier.size(68.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop
                        )
                        Spacer(Modifier.width(12.dp))
                        // 右：标题 + 核心要点摘要
                        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                // weight(1f) lets the name take the free space, which pins the
                                // badge to the right edge. The badge has its own clickable that
                                // toggles this item through toggleMastered and stores the returned
                                // set in mastered2.
                                Text(item.name, color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                                // 已掌握打卡 —— 自动保存到本地
                                Text(
                                    if (isMastered) "已掌握 ✓" else "标掌握",
                                    modifier = Modifier.clip(RoundedCornerShape(8.dp))
                                        .background(if (isMastered) SuccessSoft else AccentSoft)
                                        .clickable { mastered2 = toggleMastered("sub2_mastered", item.name) }
                                        .padding(horizontal = 8.dp, vertical = 4.dp),
                                    color = if (isMastered) Success else PrimaryLight,
                                    fontSize = 11.sp, fontWeight = FontWeight.SemiBold
                                )
                            }
                            // The key point and the "tap for details" hint appear only when a
                            // guide was found, matching the card's click, which also needs a
                            // guide.
                            if (g != null) {
                                Spacer(Modifier.height(4.dp))
                                Text(g.keyPoint, color = PrimaryLight, fontSize = 12.sp, lineHeight = 17.sp)
                                Spacer(Modifier.height(3.dp))
                                Text("点击查看详细步骤与扣分红线 ›", color = TextSecondary, fontSize = 11.sp)
                            }
                        }
                    }
                }
            }
            // Bottom spacing inside the scrolled area, so the last card can scroll clear of the
            // screen edge.
            Spacer(Modifier.height(20.dp))
        }

        // Destructures the stored pair into the dialog's title and body. Dismissing resets the
        // state to null, which removes the dialog on the next composition.
        examInfoDialog?.let { (title, text) -> OfflineInfoDialog(title, text) { examInfoDialog = null } }

        // 文字详解（详细步骤 + 扣分红线）
        selectedGuide?.let { g ->
            AlertDialog(
                onDismissRequest = { selectedGuide = null },
                confirmButton = { TextButton(onClick = { selectedGuide = null }) { Text("收起") } },
                title = { Text(g.name, fontWeight = FontWeight.Bold) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                        // The detail dialog shows, in order: the key point, a divider, the
                        // numbered steps, another divider, then the penalty line.
                        Text("核心点位：${g.keyPoint}", color = PrimaryLight, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        HorizontalDivider(color = Divider)
                        // Steps are printed exactly as stored; their "1. 2. 3." numbering is part
                        // of each string, not generated here.
                        g.steps.forEach { step ->
                            Text(step, color = TextPrimary, fontSize = 13.sp, lineHeight = 19.sp)
                        }
                        HorizontalDivider(color = Divider)
                        // The penalty text uses the theme's error colour, written with its full
                        // path here rather than imported.
                        Text("扣分红线：${g.penaltyLine}", color = com.wellavia.jiakaosulidrivernote.ui.theme.Error, fontSize = 12.sp, lineHeight = 18.sp)
                    }
                },
                containerColor = Background, titleContentColor = TextPrimary, textContentColor = TextSecondary
            )
        }
    }
}

// ============================================================
// 科目三：路考口诀手卡
// ============================================================

/** 科目三 16 项考试项目及操作措施。*/
private val SubjectThreeProjectList: List<Pair<String, String>> = listOf(
    "上车准备" to "逆时针绕车一周按感应钮，调座椅后视镜并系好安全带。",
    "起步" to "一踩二挂三转向四鸣笛五手刹，确认左后安全后缓抬离合。",
    "直线行驶" to "视线放远至百米外，双手轻扶方向盘，微调幅度<=5度。",
    "加减档位操作" to "逐级加减挡不低头看挡，离合踩到底，车速与挡位匹配。",
    "变更车道" to "提前打转向灯满3秒，观察后视镜确认安全后平顺变道。",
    "靠边停车" to "打右转向灯满3秒，右轮距路边线30cm以内停稳拉手刹。",
    "直行通过路口" to "提前减速至30km/h以下，左右观察来车与非机动车。",
    "路口左转弯" to "提前开左转向灯，走大弯靠路口中心左侧转入目标车道。",
    "路口右转弯" to "提前开右转向灯，注意礼让斑马线行人及非机动车。",
    "通过人行横道" to "距人行横道提前点刹减速，有行人横过必须停车礼让。",
    "通过学校区域" to "车速降至30km/h以下，禁止鸣笛，注意左右观察。",
    "通过公共汽车站" to "提前轻点刹车减速，提防公交车盲区突然冲出的行人。",
    "会车" to "靠右侧行驶保持横向安全距离，窄路会车主动减速让行。",
    "超车" to "打左转向灯满3秒确认左侧无来车超车，拉开安全距离再回原道。",
    "掉头" to "开启左转向灯满3秒，选择允许掉头路口减速低挡平稳掉头。",
    "夜间行驶" to "听清语音指令：无照明开远光，会车跟车开近光，超车过弯远近交替。"
)

/**
 * Strips ".webp" and then ".png", so "enter_subject_two_p2.png" and "enter_subject_two_p2.webp"
 * both resolve to the p2 drawable. Any name outside the five listed ones resolves to
 * icon_app_logo. It is used only when no guide matched in Subject2OfflineScreen.
 */
private fun drawableResOf(fileName: String): Int = when (fileName.removeSuffix(".webp").removeSuffix(".png")) {
    "enter_subject_two_p1" -> R.drawable.enter_subject_two_p1
    "enter_subject_two_p2" -> R.drawable.enter_subject_two_p2
    "enter_subject_two_p3" -> R.drawable.enter_subject_two_p3
    "enter_subject_two_p4" -> R.drawable.enter_subject_two_p4
    "enter_subject_two_p5" -> R.drawable.enter_subject_two_p5
    else -> R.drawable.icon_app_logo
}

/** 科目三口诀手卡（离线考试信息文字清单）。*/
@Composable
fun SubjectThreeTab(navController: NavController) {
    // Same dialog pattern as subject two. selectedProject holds the tapped card's name and action
    // text, and null means no detail dialog is shown.
    var examInfoDialog by remember { mutableStateOf<Pair<String, String>?>(null) }
    var selectedProject by remember { mutableStateOf<Pair<String, String>?>(null) }
    // 已掌握打卡 —— 本地持久化，点“已掌握”自动保存。
    var mastered by remember { mutableStateOf(readMastered("sub3_mastered")) }

    // As on the subject two screen, the card list's weight(1f) leaves the top bar, tool row and
    // banner fixed while only the list scrolls.
    Column(
        modifier = Modifier.fillMaxSize().background(Background),
        horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top
    ) {
        // 移动端导航栏
        SubPageTopBar("科目三路考要点") { navController.popBackStack() }

        // 考试工具行（离线文本）
        OfflineExamToolsRow(
            onFlow = { examInfoDialog = "科目三考试流程" to (
                "1. 候考验证：携带身份证排队候考，听从安全员安排上车。\n" +
                "2. 上车准备与夜间灯光模拟：绕车一周检查车况，上车调座椅后视镜系安全带，完成语音灯光模拟。\n" +
                "3. 路考十六项：按车载语音依次完成起步、直线行驶、加减挡、路口转弯、超车、靠边停车等，全程 3 公里。"
            ) },
            onRule = { examInfoDialog = "科目三考试规则" to (
                "1. 满分 100 分，90 分及以上合格。\n" +
                "2. 转向灯开启未满 3 秒即转动方向盘直接扣 100 分。\n" +
                "3. 通过人行横道、学校、公交站未按规定减速或礼让行人直接扣 100 分。\n" +
                "4. 起步未松手刹、空挡滑行、行驶中低头看挡位均属高频扣分点。"
            ) },
            onStandard = { examInfoDialog = "科目三评分标准" to (
                "• 靠边停车距路边线 >30cm 且 <=50cm 扣 10 分，>50cm 扣 100 分。\n" +
                "• 直线行驶方向偏移或未在规定速度区间运行扣 100 分。\n" +
                "• 加减挡未按指令逐级操作或挡位与速度不匹配扣 100 分。\n" +
                "• 熄火一次扣 10 分，带挡点火直接扣 100 分。"
            ) }
        )

        // 口诀手卡横幅：图片限定在卡片内，左下角标示已掌握数量
        Box(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(14.dp))
                .border(1.dp, CardBorder, RoundedCornerShape(14.dp))
                .clickable { examInfoDialog = "科目三通用过关秘诀" to (
                    "稳心态、慢动作、早打灯（满3秒再动方向）、勤观察（左右摆头明显），遇到红灯或前方拥堵及时换回空挡踩稳刹车。"
                ) },
            contentAlignment = Alignment.TopStart
        ) {
            // The fixed 144dp height with Crop sets the banner's height. The Box takes its size
            // from this image, and both the overlay and the pill are placed within that area.
            Image(
                painter = painterResource(R.drawable.icon_subject_three_sign), contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(144.dp), contentScale = ContentScale.Crop
            )
            // matchParentSize lets the gradient cover the image without changing the Box's
            // measured size. It is drawn after the image, so it sits on top, fading from 25% to
            // 85% background opacity toward the bottom where the pill sits.
            Box(modifier = Modifier.matchParentSize().background(Brush.verticalGradient(listOf(Background.copy(alpha = 0.25f), Background.copy(alpha = 0.85f)))))
            // 已掌握数量药丸（左下角）
            Row(
                modifier = Modifier.align(Alignment.BottomStart).padding(12.dp)
                    .clip(RoundedCornerShape(10.dp)).background(CardBackground).padding(horizontal = 10.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                Image(painter = painterResource(R.drawable.icon_subject_three_up), contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                // The numerator is the stored set's size and the denominator is the list length,
                // so with three marks it reads "已掌握 3 / 16 项".
                Text("已掌握 ${mastered.size} / ${SubjectThreeProjectList.size} 项 · 纯离线点位卡", color = PrimaryLight, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        Spacer(Modifier.height(10.dp))

        // 离线点位卡片，点卡片进入文字详解与操作措施
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f)
                .verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // forEachIndexed supplies a zero-based index, shown as idx + 1 so the cards are
            // numbered from 1. Mastery is stored by name, so the number does not affect what is
            // saved.
            SubjectThreeProjectList.forEachIndexed { idx, (name, action) ->
                val isMastered = mastered.contains(name)
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp)).background(CardBackground)
                        .border(1.dp, if (isMastered) Success.copy(alpha = 0.55f) else CardBorder, RoundedCornerShape(14.dp))
                        .clickable { selectedProject = name to action }
                        .padding(14.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The number square turns from Primary to Success once the item is
                        // mastered, matching the green border on the card.
                        Box(
                            modifier = Modifier.size(22.dp).clip(RoundedCornerShape(6.dp))
                                .background(if (isMastered) Success else Primary), contentAlignment = Alignment.Center
                        ) {
                            Text("${idx + 1}", color = OnPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.width(10.dp))
                        Text(name, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // 已掌握打卡 —— 自动保存到本地，下次自动带出
                        Text(
                            if (isMastered) "已掌握 ✓" else "标掌握",
                            modifier = Modifier.clip(RoundedCornerShape(8.dp))
                                .background(if (isMastered) SuccessSoft else AccentSoft)
                                .clickable { mastered = toggleMastered("sub3_mastered", name) }
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            color = if (isMastered) Success else PrimaryLight,
                            fontSize = 11.sp, fontWeight = FontWeight.SemiBold
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    // The action text is shown on the card and again in the detail dialog, where a
                    // fixed reminder paragraph is added after it.
                    Text(action, color = TextSecondary, fontSize = 12.sp, lineHeight = 18.sp)
                }
            }
            Spacer(Modifier.height(20.dp))
        }

        // Same as the subject two dialog. Below it, the tapped project's action text is shown with
        // the fixed reminder appended after a blank line, and dismissing clears selectedProject.
        examInfoDialog?.let { (title, text) -> OfflineInfoDialog(title, text) { examInfoDialog = null } }

        // 点卡片 → 文字详解与操作措施
        selectedProject?.let { (name, action) ->
            OfflineInfoDialog(name, action + "\n\n操作提醒：考前可在车内默念口诀顺序，打灯满 3 秒后再观察后视镜变道或转弯。") { selectedProject = null }
        }
    }
}
