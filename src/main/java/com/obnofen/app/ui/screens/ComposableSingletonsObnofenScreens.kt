/*
 * Builds one long-lived Compose content lambda per block and keeps it in a field, so every read of
 * a field returns the same instance. Each field passes a ObnofenScreensLambdaN block to
 * composableLambdaInstance with a fixed integer key and tracking turned off, then casts the result
 * to the function shape that its readers expect. Three shapes appear: Function2<Composer, Int,
 * Unit> for plain composable content, Function3 with a RowScope receiver for content laid out in a
 * row, and Function3 with a LazyItemScope receiver for lazy-list item content. All fields are
 * initialized together, in declaration order, the first time the object is touched, and none is
 * reassigned afterwards.
 */
package com.obnofen.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the Obnofen screens.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ObnofenScreensKt` {

    /**
     * The Function3<RowScope, Composer, Int, Unit> shape is the runtime form of a composable
     * lambda with a RowScope receiver, and the trailing Int is the change bitmask that Compose
     * passes along with the Composer on every call. The first argument to composableLambdaInstance
     * is the group key that the Composer starts whenever this lambda runs. Keys must stay stable,
     * because a changed key makes Compose treat the content as a new group and drop any state
     * remembered inside it.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2076278389, false, ObnofenScreensLambda1) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Field numbers and block numbers do not line up. lambda_1 through lambda_9 take blocks 1, 49,
     * 60, 71, 82, 93, 104, 115 and 126, each eleven apart. To find the block behind a field, look
     * at the name in its initializer rather than inferring it from the field name.
     */
    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-321709449, false, ObnofenScreensLambda49) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The Function2<Composer, Int, Unit> shape is the runtime form of a plain composable () ->
     * Unit slot, called as invoke(composer, changed). The lambda that composableLambdaInstance
     * returns implements the Function interfaces for each arity, with Any? as the result type.
     * Narrowing that result to Unit is a generic cast the compiler cannot check, which is why the
     * object suppresses UNCHECKED_CAST.
     */
    internal val lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1306161924, false, ObnofenScreensLambda60) as Function2<Composer, Int, Unit>

    /**
     * The false argument is the tracked flag. Because it is off, the lambda does not record the
     * recompose scopes that call it, so replacing its block later would not by itself make those
     * callers recompose. Each field here gets its block exactly once, during object
     * initialization, so no replacement happens.
     */
    internal val lambda_4: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-357672195, false, ObnofenScreensLambda71) as Function2<Composer, Int, Unit>

    /**
     * The declared receiver type is all that readers see. The cast is unchecked and erased at
     * runtime, so if this type is changed, the block it wraps must accept the same receiver.
     * Initialization will not catch a mismatch; it only shows up when the lambda is invoked.
     */
    internal val lambda_5: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-237526828, false, ObnofenScreensLambda82) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_6: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1659452630, false, ObnofenScreensLambda93) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Block 104 belongs to this field, which is why lambda_70 further down skips it and takes
     * block 105.
     */
    internal val lambda_7: Function2<Composer, Int, Unit> =
        composableLambdaInstance(675000155, false, ObnofenScreensLambda104) as Function2<Composer, Int, Unit>

    internal val lambda_8: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1743635251, false, ObnofenScreensLambda115) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_9: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-654352587, false, ObnofenScreensLambda126) as Function3<RowScope, Composer, Int, Unit>

    /**
     * A second run starts here. lambda_10 through lambda_13 take blocks 2, 13, 24 and 35, again
     * eleven apart. Each of those numbers is then skipped in the sequential runs that follow.
     */
    internal val lambda_10: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1638805062, false, ObnofenScreensLambda2) as Function2<Composer, Int, Unit>

    internal val lambda_11: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-690315333, false, ObnofenScreensLambda13) as Function2<Composer, Int, Unit>

    internal val lambda_12: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1635080961, false, ObnofenScreensLambda24) as Function2<Composer, Int, Unit>

    internal val lambda_13: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1125247379, false, ObnofenScreensLambda35) as Function2<Composer, Int, Unit>

    /**
     * From here the blocks run in sequence, skipping any number already taken. lambda_14 through
     * lambda_19 take blocks 43 to 48, and the gap comes at lambda_20.
     */
    internal val lambda_14: Function2<Composer, Int, Unit> =
        composableLambdaInstance(139643132, false, ObnofenScreensLambda43) as Function2<Composer, Int, Unit>

    internal val lambda_15: Function2<Composer, Int, Unit> =
        composableLambdaInstance(389744411, false, ObnofenScreensLambda44) as Function2<Composer, Int, Unit>

    internal val lambda_16: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1546903965, false, ObnofenScreensLambda45) as Function2<Composer, Int, Unit>

    internal val lambda_17: Function2<Composer, Int, Unit> =
        composableLambdaInstance(76197777, false, ObnofenScreensLambda46) as Function2<Composer, Int, Unit>

    internal val lambda_18: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1831133126, false, ObnofenScreensLambda47) as Function2<Composer, Int, Unit>

    internal val lambda_19: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1426823769, false, ObnofenScreensLambda48) as Function2<Composer, Int, Unit>

    /**
     * Takes block 50 because block 49 already belongs to lambda_2. Across the whole object, each
     * of the 136 blocks is wrapped by exactly one field.
     */
    internal val lambda_20: Function2<Composer, Int, Unit> =
        composableLambdaInstance(389813368, false, ObnofenScreensLambda50) as Function2<Composer, Int, Unit>

    /**
     * This is a row-content field placed between plain content fields. The ordering follows the
     * block numbers, not the shapes, so neighbouring fields can have different receivers.
     */
    internal val lambda_21: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1300122948, false, ObnofenScreensLambda51) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_22: Function2<Composer, Int, Unit> =
        composableLambdaInstance(956895325, false, ObnofenScreensLambda52) as Function2<Composer, Int, Unit>

    internal val lambda_23: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(288037107, false, ObnofenScreensLambda53) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_24: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(977380245, false, ObnofenScreensLambda54) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_25: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1266455358, false, ObnofenScreensLambda55) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_26: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-337548515, false, ObnofenScreensLambda56) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_27: Function2<Composer, Int, Unit> =
        composableLambdaInstance(732971966, false, ObnofenScreensLambda57) as Function2<Composer, Int, Unit>

    internal val lambda_28: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-633000287, false, ObnofenScreensLambda58) as Function2<Composer, Int, Unit>

    internal val lambda_29: Function2<Composer, Int, Unit> =
        composableLambdaInstance(614167238, false, ObnofenScreensLambda59) as Function2<Composer, Int, Unit>

    /**
     * Takes block 61 because block 60 is held by lambda_3. lambda_21 through lambda_29 above took
     * blocks 51 to 59 without a gap.
     */
    internal val lambda_30: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-3802679, false, ObnofenScreensLambda61) as Function2<Composer, Int, Unit>

    internal val lambda_31: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1420795005, false, ObnofenScreensLambda62) as Function2<Composer, Int, Unit>

    internal val lambda_32: Function2<Composer, Int, Unit> =
        composableLambdaInstance(257191616, false, ObnofenScreensLambda63) as Function2<Composer, Int, Unit>

    internal val lambda_33: Function2<Composer, Int, Unit> =
        composableLambdaInstance(817827257, false, ObnofenScreensLambda64) as Function2<Composer, Int, Unit>

    internal val lambda_34: Function2<Composer, Int, Unit> =
        composableLambdaInstance(2035901323, false, ObnofenScreensLambda65) as Function2<Composer, Int, Unit>

    internal val lambda_35: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-377731994, false, ObnofenScreensLambda66) as Function2<Composer, Int, Unit>

    internal val lambda_36: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1206647215, false, ObnofenScreensLambda67) as Function2<Composer, Int, Unit>

    internal val lambda_37: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1202265527, false, ObnofenScreensLambda68) as Function2<Composer, Int, Unit>

    internal val lambda_38: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1847559014, false, ObnofenScreensLambda69) as Function2<Composer, Int, Unit>

    internal val lambda_39: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1623916794, false, ObnofenScreensLambda70) as Function2<Composer, Int, Unit>

    /**
     * Takes block 72 because block 71 is held by lambda_4. The same skip-one pattern repeats every
     * ten fields in this run.
     */
    internal val lambda_40: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-56306289, false, ObnofenScreensLambda72) as Function2<Composer, Int, Unit>

    internal val lambda_41: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-187143127, false, ObnofenScreensLambda73) as Function2<Composer, Int, Unit>

    internal val lambda_42: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1912638737, false, ObnofenScreensLambda74) as Function2<Composer, Int, Unit>

    /**
     * Three row-content fields in a row, taking blocks 75, 76 and 77. Each keeps its own key, so
     * the three groups stay distinct when they appear under the same parent.
     */
    internal val lambda_43: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-59366816, false, ObnofenScreensLambda75) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_44: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(195199447, false, ObnofenScreensLambda76) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_45: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(772395160, false, ObnofenScreensLambda77) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_46: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1032364005, false, ObnofenScreensLambda78) as Function2<Composer, Int, Unit>

    internal val lambda_47: Function2<Composer, Int, Unit> =
        composableLambdaInstance(100484779, false, ObnofenScreensLambda79) as Function2<Composer, Int, Unit>

    internal val lambda_48: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-734787735, false, ObnofenScreensLambda80) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_49: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(722458784, false, ObnofenScreensLambda81) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Takes block 83 because block 82 is held by lambda_5. It is the last row-content field before
     * the first lazy-item field.
     */
    internal val lambda_50: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1068593860, false, ObnofenScreensLambda83) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The first LazyItemScope shape, the runtime form of a composable item-content lambda for a
     * lazy list. The receiver gives the block item-level modifiers, such as sizing relative to the
     * list's parent.
     */
    internal val lambda_51: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1581473235, false, ObnofenScreensLambda84) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_52: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1481480138, false, ObnofenScreensLambda85) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_53: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(2115779147, false, ObnofenScreensLambda86) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_54: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-110680125, false, ObnofenScreensLambda87) as Function2<Composer, Int, Unit>

    internal val lambda_55: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-2061436483, false, ObnofenScreensLambda88) as Function2<Composer, Int, Unit>

    /**
     * A lazy-item field among plain content fields. Like every other field here, it is created
     * once and shared rather than rebuilt for each item.
     */
    internal val lambda_56: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-150825226, false, ObnofenScreensLambda89) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_57: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1556159040, false, ObnofenScreensLambda90) as Function2<Composer, Int, Unit>

    internal val lambda_58: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1870735673, false, ObnofenScreensLambda91) as Function2<Composer, Int, Unit>

    internal val lambda_59: Function2<Composer, Int, Unit> =
        composableLambdaInstance(438774143, false, ObnofenScreensLambda92) as Function2<Composer, Int, Unit>

    /**
     * Takes block 94 because block 93 is held by lambda_6. It is also a lazy-item field, so the
     * skipped number does not follow the shape.
     */
    internal val lambda_60: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-77578522, false, ObnofenScreensLambda94) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_61: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1834886721, false, ObnofenScreensLambda95) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_62: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1200757841, false, ObnofenScreensLambda96) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_63: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-439973372, false, ObnofenScreensLambda97) as Function2<Composer, Int, Unit>

    /**
     * The last LazyItemScope field in the object; everything after it is either plain content or
     * row content.
     */
    internal val lambda_64: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-2028122742, false, ObnofenScreensLambda98) as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_65: Function2<Composer, Int, Unit> =
        composableLambdaInstance(250570611, false, ObnofenScreensLambda99) as Function2<Composer, Int, Unit>

    internal val lambda_66: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1191622408, false, ObnofenScreensLambda100) as Function2<Composer, Int, Unit>

    internal val lambda_67: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-184942124, false, ObnofenScreensLambda101) as Function2<Composer, Int, Unit>

    internal val lambda_68: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1002587697, false, ObnofenScreensLambda102) as Function2<Composer, Int, Unit>

    internal val lambda_69: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1517741325, false, ObnofenScreensLambda103) as Function2<Composer, Int, Unit>

    /**
     * Takes block 105 because block 104 is held by lambda_7.
     */
    internal val lambda_70: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-330211504, false, ObnofenScreensLambda105) as Function2<Composer, Int, Unit>

    internal val lambda_71: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(699076179, false, ObnofenScreensLambda106) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_72: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1646114065, false, ObnofenScreensLambda107) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_73: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1017439892, false, ObnofenScreensLambda108) as Function2<Composer, Int, Unit>

    internal val lambda_74: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1042240453, false, ObnofenScreensLambda109) as Function2<Composer, Int, Unit>

    internal val lambda_75: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1369793252, false, ObnofenScreensLambda110) as Function2<Composer, Int, Unit>

    internal val lambda_76: Function2<Composer, Int, Unit> =
        composableLambdaInstance(935829571, false, ObnofenScreensLambda111) as Function2<Composer, Int, Unit>

    internal val lambda_77: Function2<Composer, Int, Unit> =
        composableLambdaInstance(501865890, false, ObnofenScreensLambda112) as Function2<Composer, Int, Unit>

    internal val lambda_78: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-29499199, false, ObnofenScreensLambda113) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_79: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-2079908097, false, ObnofenScreensLambda114) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Takes block 116 because block 115 is held by lambda_8.
     */
    internal val lambda_80: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1099440614, false, ObnofenScreensLambda116) as Function2<Composer, Int, Unit>

    internal val lambda_81: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1463375137, false, ObnofenScreensLambda117) as Function2<Composer, Int, Unit>

    internal val lambda_82: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1457426300, false, ObnofenScreensLambda118) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_83: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-547447645, false, ObnofenScreensLambda119) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_84: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-2105704418, false, ObnofenScreensLambda120) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_85: Function2<Composer, Int, Unit> =
        composableLambdaInstance(267528605, false, ObnofenScreensLambda121) as Function2<Composer, Int, Unit>

    internal val lambda_86: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1287860002, false, ObnofenScreensLambda122) as Function2<Composer, Int, Unit>

    internal val lambda_87: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1752325277, false, ObnofenScreensLambda123) as Function2<Composer, Int, Unit>

    internal val lambda_88: Function2<Composer, Int, Unit> =
        composableLambdaInstance(715899407, false, ObnofenScreensLambda124) as Function2<Composer, Int, Unit>

    internal val lambda_89: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1462871770, false, ObnofenScreensLambda125) as Function2<Composer, Int, Unit>

    /**
     * Takes block 127 because block 126 is held by lambda_9. lambda_80 through lambda_89 above
     * took blocks 116 to 125 without a gap.
     */
    internal val lambda_90: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1384426933, false, ObnofenScreensLambda127) as Function2<Composer, Int, Unit>

    internal val lambda_91: Function2<Composer, Int, Unit> =
        composableLambdaInstance(485803662, false, ObnofenScreensLambda128) as Function2<Composer, Int, Unit>

    internal val lambda_92: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1985628783, false, ObnofenScreensLambda129) as Function2<Composer, Int, Unit>

    internal val lambda_93: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1949441679, false, ObnofenScreensLambda130) as Function2<Composer, Int, Unit>

    internal val lambda_94: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-521990766, false, ObnofenScreensLambda131) as Function2<Composer, Int, Unit>

    internal val lambda_95: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-881887600, false, ObnofenScreensLambda132) as Function2<Composer, Int, Unit>

    internal val lambda_96: Function2<Composer, Int, Unit> =
        composableLambdaInstance(941647251, false, ObnofenScreensLambda133) as Function2<Composer, Int, Unit>

    internal val lambda_97: Function2<Composer, Int, Unit> =
        composableLambdaInstance(581750417, false, ObnofenScreensLambda134) as Function2<Composer, Int, Unit>

    internal val lambda_98: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1889682028, false, ObnofenScreensLambda135) as Function2<Composer, Int, Unit>

    /**
     * Wraps block 136, the highest block number in the object. The next field wraps back to the
     * low numbers.
     */
    internal val lambda_99: Function2<Composer, Int, Unit> =
        composableLambdaInstance(2045388434, false, ObnofenScreensLambda136) as Function2<Composer, Int, Unit>

    /**
     * The last run begins here. lambda_100 through lambda_109 take blocks 3 to 12, skipping
     * nothing, because none of those numbers was used earlier.
     */
    internal val lambda_100: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-426044011, false, ObnofenScreensLambda3) as Function2<Composer, Int, Unit>

    internal val lambda_101: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1779575401, false, ObnofenScreensLambda4) as Function2<Composer, Int, Unit>

    internal val lambda_102: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-61705812, false, ObnofenScreensLambda5) as Function2<Composer, Int, Unit>

    internal val lambda_103: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1051753878, false, ObnofenScreensLambda6) as Function2<Composer, Int, Unit>

    internal val lambda_104: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1401932205, false, ObnofenScreensLambda7) as Function2<Composer, Int, Unit>

    /**
     * A row-content field in the last run, wrapping block 8. Its shape differs from its
     * neighbours, so it is a reminder to check the declared type of each field on its own.
     */
    internal val lambda_105: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(943921583, false, ObnofenScreensLambda8) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_106: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1924389066, false, ObnofenScreensLambda9) as Function2<Composer, Int, Unit>

    internal val lambda_107: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-326844939, false, ObnofenScreensLambda10) as Function2<Composer, Int, Unit>

    internal val lambda_108: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1884573474, false, ObnofenScreensLambda11) as Function2<Composer, Int, Unit>

    internal val lambda_109: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1634472195, false, ObnofenScreensLambda12) as Function2<Composer, Int, Unit>

    /**
     * Takes block 14 because block 13 is held by lambda_11.
     */
    internal val lambda_110: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1384370916, false, ObnofenScreensLambda14) as Function2<Composer, Int, Unit>

    internal val lambda_111: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1338889049, false, ObnofenScreensLambda15) as Function2<Composer, Int, Unit>

    internal val lambda_112: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1887610849, false, ObnofenScreensLambda16) as Function2<Composer, Int, Unit>

    internal val lambda_113: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-44703926, false, ObnofenScreensLambda17) as Function2<Composer, Int, Unit>

    internal val lambda_114: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-529649175, false, ObnofenScreensLambda18) as Function2<Composer, Int, Unit>

    internal val lambda_115: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1014594424, false, ObnofenScreensLambda19) as Function2<Composer, Int, Unit>

    internal val lambda_116: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1499539673, false, ObnofenScreensLambda20) as Function2<Composer, Int, Unit>

    internal val lambda_117: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1984484922, false, ObnofenScreensLambda21) as Function2<Composer, Int, Unit>

    internal val lambda_118: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1825537125, false, ObnofenScreensLambda22) as Function2<Composer, Int, Unit>

    internal val lambda_119: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1752392840, false, ObnofenScreensLambda23) as Function2<Composer, Int, Unit>

    /**
     * Takes block 25 because block 24 is held by lambda_12. lambda_110 through lambda_119 above
     * took blocks 14 to 23.
     */
    internal val lambda_120: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1854420776, false, ObnofenScreensLambda25) as Function2<Composer, Int, Unit>

    internal val lambda_121: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(126306069, false, ObnofenScreensLambda26) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_122: Function2<Composer, Int, Unit> =
        composableLambdaInstance(2080086809, false, ObnofenScreensLambda27) as Function2<Composer, Int, Unit>

    internal val lambda_123: Function2<Composer, Int, Unit> =
        composableLambdaInstance(551459906, false, ObnofenScreensLambda28) as Function2<Composer, Int, Unit>

    internal val lambda_124: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1624456415, false, ObnofenScreensLambda29) as Function2<Composer, Int, Unit>

    internal val lambda_125: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1444215624, false, ObnofenScreensLambda30) as Function2<Composer, Int, Unit>

    internal val lambda_126: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1111031199, false, ObnofenScreensLambda31) as Function2<Composer, Int, Unit>

    internal val lambda_127: Function2<Composer, Int, Unit> =
        composableLambdaInstance(302020423, false, ObnofenScreensLambda32) as Function2<Composer, Int, Unit>

    internal val lambda_128: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-510640358, false, ObnofenScreensLambda33) as Function2<Composer, Int, Unit>

    internal val lambda_129: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1561210092, false, ObnofenScreensLambda34) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Takes block 36 because block 35 is held by lambda_13. It is the last of the skips in this
     * object.
     */
    internal val lambda_130: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1499223133, false, ObnofenScreensLambda36) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_131: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-585141464, false, ObnofenScreensLambda37) as Function2<Composer, Int, Unit>

    internal val lambda_132: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1303857226, false, ObnofenScreensLambda38) as Function2<Composer, Int, Unit>

    internal val lambda_133: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1611211053, false, ObnofenScreensLambda39) as Function2<Composer, Int, Unit>

    internal val lambda_134: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-544916370, false, ObnofenScreensLambda40) as Function2<Composer, Int, Unit>

    internal val lambda_135: Function2<Composer, Int, Unit> =
        composableLambdaInstance(2114791609, false, ObnofenScreensLambda41) as Function2<Composer, Int, Unit>

    /**
     * The last field, wrapping block 42, which completes blocks 36 to 42 for lambda_130 through
     * lambda_136. Any new field needs a block not already wrapped here and a key that does not
     * repeat one used here. Because all fields initialize together when the object is first
     * touched, an exception from any one block makes the whole object fail to load, and every
     * field becomes unreadable.
     */
    internal val lambda_136: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1971997872, false, ObnofenScreensLambda42) as Function2<Composer, Int, Unit>
}
