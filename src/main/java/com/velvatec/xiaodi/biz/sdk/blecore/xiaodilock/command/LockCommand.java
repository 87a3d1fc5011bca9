/*
 * Assembles one outgoing command frame for a Bluetooth lock: a 0xFE header byte, a 0x01 flag byte,
 * a one-byte command code, a two-byte big-endian payload length, the payload, and a two-byte
 * checksum. The constructor only stores the type string and the parameter object. build() compares
 * the type against a chain of string constants to pick the command code, validates and copies the
 * fields of params that the command needs into the payload, and then packs the frame. A check that
 * fails logs a message and makes build() return false without packing a new frame. Callers must
 * call build() and get true before reading getFrame(), which is null until then.
 */
package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.command;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.elrovia.core.BLEInit;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.ChecksumCalculator;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.LockDataUtil;

import java.util.Random;

public class LockCommand {

    /**
     * Log tag passed to every LogUtil call in build().
     */
    private static final String TAG = LockCommand.class.getSimpleName();

    /**
     * Command selector compared against string constants in build(). The comparisons call equals
     * on the constant, so a null type does not throw; a type that matches nothing reaches the
     * final else, which logs it and fails.
     */
    private String type = null;
    /**
     * Source of the per-command fields. Commands that need data reject a null params, while the
     * branches that only set a command code never read it.
     */
    private LockParams params = null;

    /**
     * Fixed one-byte fields. Their lengths also feed the offset sums when the frame is packed and
     * the 20-byte budget of the second 0x30 command.
     */
    private byte[] header = new byte[1];                 //报文头
    private byte[] flag = new byte[1];                   //标识位
    private byte[] command = new byte[1];                //命令字
    /**
     * Payload length, written high byte first when a payload exists (13 bytes gives 0x00 0x0D). It
     * is replaced by a fresh zero pair when payload is null.
     */
    private byte[] lengthBytes = new byte[2];            //数据域长度
    /**
     * Stays null for commands that carry no data, which selects the short seven-byte frame at
     * packing time.
     */
    private byte[] payload = null; //数据域
    /**
     * Only its length is used: it reserves two bytes at the end of the frame, which are still zero
     * when the checksum is computed.
     */
    private byte[] checksum = new byte[2];               //校验码
    /**
     * Result of the last successful build(); null before then.
     */
    private byte[] frame = null;    //命令帧

    /**
     * Only stores the arguments; nothing is validated until build().
     */
    public LockCommand(String type, LockParams params) {
        this.type = type;
        this.params = params;
    }

    /**
     * Returns the array that build() produced, not a copy, so changes made by the caller alter the
     * stored frame.
     */
    public byte[] getFrame() {
        return frame;
    }

    /**
     * Returns true only after packing a frame. It returns false when a parameter check fails or
     * when packing throws. Header and flag are rewritten on every call.
     */
    public Boolean build() {
        header[0] = (byte) 0xFE;
        flag[0] = 0x01;
        // Command 0x03: the payload is the channel bytes followed by the mobile bytes, in a buffer
        // sized CHANNEL_LENGTH + MOBILE_LENGTH.
        if ("".equals(type))
        {
            command[0] = (byte) 0x03;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] channelBytes = LockDataUtil.channelToBytes(params.getChannel());
            byte[] mobileBytes = LockDataUtil.mobileToBytes(params.getMobile());
            // The channel must convert to exactly CHANNEL_LENGTH bytes because the mobile bytes
            // are copied straight after it.
            if (channelBytes == null || channelBytes.length != GlobalVariables.LengthConstants.CHANNEL_LENGTH) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_channel_length_error,""));
                return false;
            }
            if (null == mobileBytes) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.mobile_init_error));
                return false;
            }
            payload = new byte[GlobalVariables.LengthConstants.CHANNEL_LENGTH + GlobalVariables.LengthConstants.MOBILE_LENGTH];
            System.arraycopy(channelBytes, 0, payload, 0, channelBytes.length);
            System.arraycopy(mobileBytes, 0, payload, channelBytes.length, mobileBytes.length);
        } else if ("".equals(type)) {
            // Command 0x23: the payload is the verify data copied unchanged, which must be exactly
            // VERIFY_DATA_LENGTH bytes.
            command[0] = (byte) 0x23;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] bytes = params.getVerifyData();
            if ((bytes == null) || (bytes.length != GlobalVariables.LengthConstants.VERIFY_DATA_LENGTH)) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.param_error,""));
                return false;
            }

            payload = new byte[bytes.length];
            System.arraycopy(bytes, 0, payload, 0, bytes.length);
        } else if ("".equals(type))
        {
            // Command 0x24 carries no payload, so the frame takes the seven-byte form.
            command[0] = (byte) 0x24;
        } else if ("".equals(type))
        {
            // Command 0x25: the payload is the converted mobile number in a MOBILE_LENGTH buffer.
            command[0] = (byte) 0x25; //命令字

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] mobileBytes = LockDataUtil.mobileToBytes(params.getMobile());
            if (null == mobileBytes) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.mobile_init_error));
                return false;
            }
            payload = new byte[GlobalVariables.LengthConstants.MOBILE_LENGTH];
            System.arraycopy(mobileBytes, 0, payload, 0, mobileBytes.length);
        } else if ("".equals(type))
        {
            // Command 0x26: the payload is 13 bytes, an 8-byte part and a 5-byte part cut from the
            // check code. Each part is XORed byte by byte with the start of the 8-byte client id.
            command[0] = (byte) 0x26;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] bytes = params.getCheckCode();
            LogUtil.e(TAG, "");

            byte[] clientId = params.getClientId();
            // The client id must be exactly 8 bytes because both XOR loops index it from 0, up to
            // index 7 for the first part.
            if (null == clientId || clientId.length != 8) {
                LogUtil.e(TAG, "");
                return false;
            }
            LogUtil.e(TAG, "");

            // Bytes 0 to 7 of the check code form the first part and bytes 8 to 12 the second. A
            // null result from getSubbytes aborts the build.
            byte[] dynamicCode = ByteUtil.getSubbytes(bytes, 0, 8);
            if (dynamicCode == null) {
                LogUtil.i(TAG, "");
                return false;
            }

            byte[] staticCode = ByteUtil.getSubbytes(bytes, 8, 5);
            if (staticCode == null) {
                LogUtil.i(TAG, "");
                return false;
            }

            LogUtil.i(TAG, "");
            LogUtil.i(TAG, "");

            // Example: a first byte of 0x5A with a client id byte of 0x0F gives 0x55. The second
            // loop reuses client id bytes 0 to 4 rather than continuing past byte 7.
            for (int i = 0; i < dynamicCode.length; i++) {
                dynamicCode[i] = (byte) ((int) dynamicCode[i] ^ (int) clientId[i]);
            }
            for (int i = 0; i < staticCode.length; i++) {
                staticCode[i] = (byte) ((int) staticCode[i] ^ (int) clientId[i]);
            }

            LogUtil.i(TAG, "" + ByteUtil.bytesToHexString(dynamicCode));
            LogUtil.i(TAG, "" + ByteUtil.bytesToHexString(staticCode));

            // 8 + 5 = 13 bytes, matching the two parts exactly.
            payload = new byte[13];
            System.arraycopy(dynamicCode, 0, payload, 0, dynamicCode.length);
            System.arraycopy(staticCode, 0, payload, dynamicCode.length, staticCode.length);
        } else if ("".equals(type))
        {
            // Command 0x28: the payload is the id bytes, which must be exactly three times
            // FINGER_ID_LENGTH long.
            command[0] = (byte) 0x28;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] bytes = params.getIdBytes();
            if (bytes == null) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.finger_id_empty));
                return false;
            }
            if (bytes.length != GlobalVariables.LengthConstants.FINGER_ID_LENGTH * 3) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.finger_id_length, GlobalVariables.LengthConstants.FINGER_ID_LENGTH * 3));
                return false;
            }
            payload = new byte[GlobalVariables.LengthConstants.FINGER_ID_LENGTH * 3];
            System.arraycopy(bytes, 0, payload, 0, bytes.length);
        } else if ("".equals(type))
        {
            // Command 0x29: the same mobile-only payload as 0x25, with a different code.
            command[0] = (byte) 0x29;
            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] bytes = LockDataUtil.mobileToBytes(params.getMobile());
            if (null == bytes) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.mobile_init_error));
                return false;
            }
            payload = new byte[GlobalVariables.LengthConstants.MOBILE_LENGTH];
            System.arraycopy(bytes, 0, payload, 0, bytes.length);
        } else if ("".equals(type))
        {
            // Command 0x2A: the payload is the check code copied unchanged, at whatever length
            // getCheckCode returns.
            command[0] = (byte) 0x2A;
            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            payload = new byte[params.getCheckCode().length];
            System.arraycopy(params.getCheckCode(), 0, payload, 0, params.getCheckCode().length);

        } else if ("".equals(type))
        {
            // Command 0x2B: the payload is the id bytes, then the love alarm, the time set and the
            // time range. All four are validated before any copying.
            command[0] = (byte) 0x2B;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] loveAlarm = params.getLoveAlarm();
            byte[] timeSet = params.getTimeSet();
            byte[] timeRange = params.getTimeRange();
            byte[] idBytes = params.getIdBytes();
            if (idBytes == null) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.finger_id_empty));
                return false;
            }
            if (idBytes.length != GlobalVariables.LengthConstants.FINGER_ID_LENGTH * 3) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.finger_id_length, GlobalVariables.LengthConstants.FINGER_ID_LENGTH * 3));
                return false;
            }
            // The love alarm and the time set are validated by LockDataUtil. The buffer below
            // reserves 2 bytes for the two together, so the layout only matches when these checks
            // accept a total of exactly 2 bytes.
            if (!LockDataUtil.checkLoveAlarm(loveAlarm)) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.love_alarm_param_error));
                return false;
            }
            if (!LockDataUtil.checkTimeSet(timeSet)) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.timeset_param_error));
                return false;
            }
            if (timeRange == null || timeRange.length != GlobalVariables.LengthConstants.TIME_RANGE_LENGTH) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.timeset_rang_param_error));
                return false;
            }
            payload = new byte[idBytes.length + 2 + timeRange.length];
            System.arraycopy(idBytes, 0, payload, 0, idBytes.length);
            System.arraycopy(loveAlarm, 0, payload, idBytes.length, loveAlarm.length);
            System.arraycopy(timeSet, 0, payload, idBytes.length + loveAlarm.length, timeSet.length);
            System.arraycopy(timeRange, 0, payload, idBytes.length + loveAlarm.length + timeSet.length, timeRange.length);
        } else if ("".equalsIgnoreCase(type))
        {
            // Command 0x30 with a plain open password of OPEN_PWD_LENGTH bytes, copied unchanged.
            // This branch matches the type ignoring case.
            command[0] = (byte) 0x30;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] bytes = params.getOpenPassword();
            if ((bytes == null) || (bytes.length != GlobalVariables.LengthConstants.OPEN_PWD_LENGTH)) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.open_pwd_param_error));
                return false;
            }
            payload = new byte[GlobalVariables.LengthConstants.OPEN_PWD_LENGTH];
            System.arraycopy(bytes, 0, payload, 0, bytes.length);
        } else if ("".equals(type))
        {
            // Also command 0x30, but the 6-byte password is masked with a time step and a mask. It
            // is then padded with random bytes to fill a 20-byte frame.
            command[0] = (byte) 0x30;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }

            byte[] password = params.getOpenPassword();  //6位开锁码
            byte[] timeStep = params.getTimeStep();
            byte[] mask = params.getMask();

            // All three inputs must be exactly 6 bytes because the XOR loops below index them in
            // step.
            if ((null == password) || (password.length != 6)) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.open_pwd_param_error));
                return false;
            }
            if ((null == timeStep) || (timeStep.length != 6)) {
                LogUtil.e(TAG, "");
                return false;
            }

            if ((null == mask) || (mask.length != 6)) {
                LogUtil.e(TAG, "");
                return false;
            }

            // 末字节为奇数时按位取反
            if (0 != (timeStep[timeStep.length - 1] % 2)) {
                // XOR with 0xFFFFFFFF flips all bits, so after the cast each byte is its bitwise
                // complement (0x03 becomes 0xFC). The % 2 test also catches odd negative bytes,
                // where it yields -1.
                for (int i = 0; i < timeStep.length; i++) {
                    timeStep[i] = (byte) (timeStep[i] ^ 0xFFFFFFFF);
                }

                LogUtil.i(TAG, "");
            }

            LogUtil.i(TAG, "" + ByteUtil.bytesToHexString(timeStep));

            // First mask step: each byte of the time step, inverted or not, is XORed with the mask
            // byte at the same index.
            byte[] xorResult = new byte[timeStep.length];
            for (int i = 0; i < timeStep.length; i++) {
                xorResult[i] = (byte) ((int) timeStep[i] ^ (int) mask[i]);
            }

            // Second step: that result XORed with the password gives the six bytes actually sent.
            byte[] optstPwd = new byte[password.length];
            for (int i = 0; i < password.length; i++) {
                optstPwd[i] = (byte) ((int) xorResult[i] ^ (int) password[i]);
            }

            byte[] mixByte = new byte[1];
            // Bytes left for random padding in a 20-byte frame: 20 - 1 - 1 - 1 - 2 - 2, minus 1
            // for the mix byte, minus 6 for the password, which is 6.
            int restSpace = 20 - header.length - flag.length - command.length - lengthBytes.length - checksum.length - 1 - optstPwd.length;

            // A number from 0 to restSpace, here 0 to 6, that selects where the masked password
            // sits.
            byte headByteQuantity = (byte) ((new Random()).nextInt(restSpace + 1)); //前半部分随机数的长度

            // A random number from 0 to 15 that fills only the high nibble of the mix byte.
            byte highLowByte = (byte) ((new Random()).nextInt(16));

            LogUtil.i(TAG, "" + restSpace);
            LogUtil.i(TAG, "" + headByteQuantity);
            LogUtil.i(TAG, "" + highLowByte);

            // Mix byte: the low nibble is headByteQuantity and the high nibble is highLowByte, so
            // 3 and 10 give 0xA3. headByteQuantity is at most 6, so it fits in the low nibble.
            mixByte[0] = (byte) ((((headByteQuantity) & 0x0f) | ((((highLowByte) & 0x0f) << 4) & 0xff)));

            LogUtil.i(TAG, "" + ByteUtil.bytesToHexString(mixByte));
            // Payload of 20 - 7 = 13 bytes. In every case below it holds the password (6), random
            // padding (6) and the mix byte last.
            payload = new byte[20 - header.length - flag.length - command.length - lengthBytes.length - checksum.length];

            // Value 0: the password at offset 0, then six random bytes, then the mix byte at
            // offset 12.
            if (0 == headByteQuantity) {
                byte[] tailRandom = new byte[restSpace];
                (new Random()).nextBytes(tailRandom);

                System.arraycopy(optstPwd, 0, payload, 0, optstPwd.length);
                System.arraycopy(tailRandom, 0, payload, optstPwd.length, tailRandom.length);

                System.arraycopy(mixByte, 0, payload, (optstPwd.length + tailRandom.length), mixByte.length);
            } else {
                // Value 6: six random bytes, then the password at offset 6, then the mix byte at
                // offset 12.
                if (headByteQuantity == restSpace) {
                    byte[] headRandom = new byte[restSpace];
                    (new Random()).nextBytes(headRandom);
                    System.arraycopy(headRandom, 0, payload, 0, headRandom.length);
                    System.arraycopy(optstPwd, 0, payload, headRandom.length, optstPwd.length);

                    System.arraycopy(mixByte, 0, payload, (headRandom.length + optstPwd.length), mixByte.length);
                } else {
                    // Values 1 to 5: headByteQuantity - 1 random bytes go before the password and
                    // the rest after it. For example, 3 gives 2 head bytes, the password at offset
                    // 2, 4 tail bytes, and the mix byte at 12. Value 1 puts the password at offset
                    // 0 like value 0 and differs only in the mix byte.
                    byte[] headRandom = new byte[headByteQuantity - 1];
                    byte[] tailRandom = new byte[restSpace - headRandom.length];
                    (new Random()).nextBytes(headRandom);
                    (new Random()).nextBytes(tailRandom);

                    System.arraycopy(headRandom, 0, payload, 0, headRandom.length);
                    System.arraycopy(optstPwd, 0, payload, headRandom.length, optstPwd.length);
                    System.arraycopy(tailRandom, 0, payload, (headRandom.length + optstPwd.length), tailRandom.length);

                    System.arraycopy(mixByte, 0, payload, (headRandom.length + optstPwd.length + tailRandom.length), mixByte.length);
                }
            }
        } else if ("".equals(type))
        {
            // Command 0x31: the payload is the manage password, exactly MANAGE_PWD_LENGTH bytes.
            command[0] = (byte) 0x31;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] bytes = params.getManagePassword();
            if ((bytes == null) || (bytes.length != GlobalVariables.LengthConstants.MANAGE_PWD_LENGTH)) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.manage_pwd_length_error));
                return false;
            }
            payload = new byte[GlobalVariables.LengthConstants.MANAGE_PWD_LENGTH];
            System.arraycopy(bytes, 0, payload, 0, bytes.length);
        } else if ("".equals(type))
        {
            // Command 0x34 carries no payload.
            command[0] = (byte) 0x34;
        } else if ("".equals(type))
        {
            command[0] = (byte) 0x35;
            // An empty payload takes the length-writing path with length 0x00 0x00, giving the
            // same seven-byte frame as a null payload.
            payload = new byte[]{};
        } else if ("".equals(type))
        {
            // Command 0x36: the same manage-password payload and check as 0x31.
            command[0] = (byte) 0x36;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] bytes = params.getManagePassword();
            if ((bytes == null) || (bytes.length != GlobalVariables.LengthConstants.MANAGE_PWD_LENGTH)) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.manage_pwd_length_error));
                return false;
            }
            payload = new byte[GlobalVariables.LengthConstants.MANAGE_PWD_LENGTH];
            System.arraycopy(bytes, 0, payload, 0, bytes.length);
        } else if ("".equals(type))
        {
            // Command 0x37 carries no payload.
            command[0] = (byte) 0x37;

        } else if ("".equals(type))
        {
            // Command 0x38: the payload is the alarm password, exactly ALARM_PWD_LENGTH bytes.
            command[0] = (byte) 0x38;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] alarmPwd = params.getAlarmPassword();
            if (alarmPwd.length != GlobalVariables.LengthConstants.ALARM_PWD_LENGTH) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.alarm_pwd_length_error));
                return false;
            }
            payload = new byte[GlobalVariables.LengthConstants.ALARM_PWD_LENGTH];
            System.arraycopy(alarmPwd, 0, payload, 0, alarmPwd.length);
        } else if ("".equals(type))
        {
            // Command 0x39: the channel, mobile and udid bytes are concatenated and cut into
            // 8-byte blocks. Each block is XORed with the client id, used as the key.
            command[0] = (byte) 0x39;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }

            byte[] channelBytes = LockDataUtil.channelToBytes(params.getChannel());
            byte[] mobileBytes = LockDataUtil.mobileToBytes(params.getMobile());
            byte[] uDidBytes = LockDataUtil.getUdidBytes();
            byte[] sessionKeyBytes = params.getClientId();

            // Any null or empty part, including the client id, rejects the build.
            if (params == null || null == channelBytes || null == mobileBytes || null == uDidBytes
                    || channelBytes.length == 0 || mobileBytes.length == 0 || uDidBytes.length == 0
                    || null == sessionKeyBytes || sessionKeyBytes.length == 0) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.param_check_error,""));
                return false;
            }

            // The three parts together must total REGISTER_INFO_LENGTH, which is also the size of
            // srcBytes and of the payload.
            if (GlobalVariables.LengthConstants.REGISTER_INFO_LENGTH != (channelBytes.length + mobileBytes.length + uDidBytes.length)) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.data_length_check_error));
                return false;
            }
            // The key length must be SECRET_KEY_LENGTH. The XOR loop reads key bytes 0 to 7 for
            // every block.
            if (GlobalVariables.LengthConstants.SECRET_KEY_LENGTH != sessionKeyBytes.length) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.secretkey_length_check_error));
                return false;
            }

            byte[] srcBytes = new byte[GlobalVariables.LengthConstants.REGISTER_INFO_LENGTH];
            System.arraycopy(channelBytes, 0, srcBytes, 0, channelBytes.length);
            System.arraycopy(mobileBytes, 0, srcBytes, channelBytes.length, mobileBytes.length);
            System.arraycopy(uDidBytes, 0, srcBytes, channelBytes.length + mobileBytes.length, uDidBytes.length);

            //分块
            int blockSize = 8;  //块大小
            // Three rows of 8. Each row is replaced by the getSubbytes slice, so block 1 holds
            // source bytes 8 to 15.
            byte[][] blockArrays = new byte[3][blockSize];  //拆分为8个字节长度的块数组
            for (int i = 0; i < srcBytes.length; i += blockSize) {
                blockArrays[i / blockSize] = ByteUtil.getSubbytes(srcBytes, i, blockSize);
            }
            LogUtil.i(TAG, "" + ByteUtil.bytesToHexString(srcBytes));

            // Every block uses the same key bytes from index 0, so source byte 9 is XORed with key
            // byte 1.
            for (int i = 0; i < blockArrays.length; i++) {
                for (int j = 0; j < blockArrays[i].length; j++) {
                    blockArrays[i][j] = (byte) ((int) blockArrays[i][j] ^ (int) sessionKeyBytes[j]);
                }
            }
            LogUtil.i(TAG, "" + ByteUtil.bytesToHexString(blockArrays[0])
                    + " " + ByteUtil.bytesToHexString(blockArrays[1])
                    + " " + ByteUtil.bytesToHexString(blockArrays[2]));

            // Blocks are written back in order, so the payload keeps the source layout with every
            // byte XORed.
            payload = new byte[GlobalVariables.LengthConstants.REGISTER_INFO_LENGTH];
            System.arraycopy(blockArrays[0], 0, payload, 0, blockArrays[0].length);
            System.arraycopy(blockArrays[1], 0, payload, blockArrays[0].length, blockArrays[1].length);
            System.arraycopy(blockArrays[2], 0, payload, blockArrays[0].length + blockArrays[1].length, blockArrays[2].length);
        } else if ("".equals(type))
        {
            // Commands 0x3E, 0x3F and 0x40 carry no payload.
            command[0] = (byte) 0x3E;

        } else if ("".equalsIgnoreCase(type))
        {
            command[0] = (byte) 0x3F;

        } else if ("".equalsIgnoreCase(type))
        {
            command[0] = (byte) 0x40;

        } else if ("".equalsIgnoreCase(type))
        {
            // Command 0x41: one data byte, 0x00 when isNormalPhoto() is true and 0x11 otherwise.
            command[0] = (byte) 0x41;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            payload = new byte[1];  //数据部分长度为1个字节
            if (params.isNormalPhoto()) {
                payload[0] = (byte) 0x00;
            } else {
                payload[0] = (byte) 0x11;
            }
        } else if ("".equalsIgnoreCase(type))
        {
            // Commands 0x53, 0x54 and 0x57 carry no payload.
            command[0] = (byte) 0x53;

        } else if ("".equalsIgnoreCase(type))
        {
            command[0] = (byte) 0x54;

        } else if ("".equalsIgnoreCase(type))
        {
            command[0] = (byte) 0x57;

        } else if ("".equalsIgnoreCase(type))
        {
            // Command 0x58: the id must be USER_ID_LENGTH bytes, and only its bytes at index 2 and
            // 3 are sent.
            command[0] = (byte) 0x58;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] bytes = params.getIdBytes();
            if (bytes == null || bytes.length != GlobalVariables.LengthConstants.USER_ID_LENGTH) {
                LogUtil.e(TAG, "");
                return false;
            }
            // Two bytes starting at index 2; a null or shorter result aborts the build.
            byte[] realM = ByteUtil.getSubbytes(bytes, 2, 2);
            if (null == realM || realM.length != 2) {
                LogUtil.e(TAG, "");
                return false;
            }
            LogUtil.i(TAG, "" + ByteUtil.bytesToHexString(bytes) + "" + ByteUtil.bytesToHexString(realM));
            payload = new byte[realM.length];
            System.arraycopy(realM, 0, payload, 0, realM.length);
        } else if ("".equalsIgnoreCase(type))
        {
            // Command 0x59: the payload is id bytes 2 and 3, then the love alarm, the time set and
            // the time range. Unlike 0x2B, the buffer is sized from the actual lengths of all four
            // parts.
            command[0] = (byte) 0x59;

            if (params == null) {
                LogUtil.e(TAG, "");
                return false;
            }
            byte[] metaById = params.getIdBytes();
            byte[] loveAlarm = params.getLoveAlarm();
            byte[] timeSet = params.getTimeSet();
            byte[] timeRange = params.getTimeRange();
            if (null == metaById || metaById.length != GlobalVariables.LengthConstants.USER_ID_LENGTH) {
                LogUtil.e(TAG, "");
                return false;
            }
            byte[] realM = ByteUtil.getSubbytes(metaById, 2, 2);
            if (null == realM || realM.length != 2) {
                LogUtil.e(TAG, "");
                return false;
            }
            LogUtil.i(TAG, "" + ByteUtil.bytesToHexString(metaById) + "" + ByteUtil.bytesToHexString(realM));

            if (!LockDataUtil.checkLoveAlarm(loveAlarm)) {
                LogUtil.e(TAG, "");
                return false;
            }

            if (!LockDataUtil.checkTimeSet(timeSet)) {
                LogUtil.e(TAG, "");
                return false;
            }

            if (timeRange == null || timeRange.length != GlobalVariables.LengthConstants.TIME_RANGE_LENGTH) {
                LogUtil.e(TAG, "");
                return false;
            }

            payload = new byte[realM.length + loveAlarm.length + timeSet.length + timeRange.length];
            System.arraycopy(realM, 0, payload, 0, realM.length);
            System.arraycopy(loveAlarm, 0, payload, realM.length, loveAlarm.length);
            System.arraycopy(timeSet, 0, payload, realM.length + loveAlarm.length, timeSet.length);
            System.arraycopy(timeRange, 0, payload, realM.length + loveAlarm.length + timeSet.length, timeRange.length);
        } else if ("".equalsIgnoreCase(type))
        {
            // Commands 0x60 and 0x61 carry no payload.
            command[0] = (byte) 0x60;
        } else if ("".equalsIgnoreCase(type))
        {
            command[0] = (byte) 0x61;
        } else if ("".equalsIgnoreCase(type))
        {
            // Command 0x62: the payload is the password id, which must be exactly 8 bytes.
            command[0] = (byte) 0x62;

            if (params == null) {
                LogUtil.e(TAG, "");
                return false;
            }
            if (params.getPasswordId() == null || params.getPasswordId().length != 8) {
                LogUtil.e(TAG, "");
                return false;
            }
            payload = new byte[8];
            System.arraycopy(params.getPasswordId(), 0, payload, 0, params.getPasswordId().length);
        } else if ("".equals(type))
        {
            // Commands 0xF0 and 0xF4 carry no payload.
            command[0] = (byte) 0xF0;
        } else if ("".equals(type))
        {
            command[0] = (byte) 0xF4;
        } else if ("".equals(type)) //wifi配置
        {
            // Command 0xF5: the payload is the Wi-Fi name followed by the Wi-Fi password, each at
            // its fixed length.
            command[0] = (byte) 0xF5;

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }
            byte[] wifiName = params.getWifiName();
            byte[] wifiPassword = params.getWifiPassword();

            if (wifiName.length != GlobalVariables.LengthConstants.WIFI_NAME_LENGTH) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.wifi_length_error,""));
                return false;
            }

            if (wifiPassword.length != GlobalVariables.LengthConstants.WIFI_PASSWORD_LENGTH) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.wifi_length_error,""));
                return false;
            }

            payload = new byte[GlobalVariables.LengthConstants.WIFI_NAME_LENGTH + GlobalVariables.LengthConstants.WIFI_PASSWORD_LENGTH];
            System.arraycopy(wifiName, 0, payload, 0, wifiName.length);
            System.arraycopy(wifiPassword, 0, payload, wifiName.length, wifiPassword.length);
        } else {
            // The last type is matched here instead of by an else-if. Any other type reaching this
            // point logs an unknown-order message that includes the type, and fails.
            if (!"".equals(type))
            {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.ble_data_type_error, type + BLEInit.application.getString(R.string.unknown_order)));
                return false;
            }
            // Command 0xF9: the payload is the record id, exactly RECORD_ID_LENGTH bytes.
            command[0] = (byte) 0xF9; //命令字

            if (params == null) {
                LogUtil.e(TAG, BLEInit.application.getString(R.string.cmd_param_error,""));
                return false;
            }

            byte[] recordId = params.getRecordId();
            if ((recordId.length != GlobalVariables.LengthConstants.RECORD_ID_LENGTH)) {
                LogUtil.e(TAG, "" + BLEInit.application.getString(R.string.open_lock_record_data_length_error));
                return false;
            }

            payload = new byte[GlobalVariables.LengthConstants.RECORD_ID_LENGTH];
            System.arraycopy(recordId, 0, payload, 0, recordId.length);
        }

        // Packing: both paths copy the fixed fields at the same offsets (header at 0, flag at 1,
        // command at 2, length at 3 and 4), so any payload starts at offset 5.
        try {
            if (payload == null) {
                // No payload: the length is zero and the frame is 7 bytes, with the checksum
                // written at offsets 5 and 6.
                lengthBytes = new byte[]{(byte) 0x00, (byte) 0x00};
                frame = new byte[header.length + flag.length + command.length + lengthBytes.length + checksum.length];
                System.arraycopy(header, 0, frame, 0, header.length);
                System.arraycopy(flag, 0, frame, header.length, flag.length);
                System.arraycopy(command, 0, frame, header.length + flag.length, command.length);
                System.arraycopy(lengthBytes, 0, frame, header.length + flag.length + command.length, lengthBytes.length);
                // The checksum is computed over the whole frame array, including the two trailing
                // bytes that are still zero at this point. A result longer than two bytes makes
                // arraycopy throw, which the catch turns into false.
                byte[] crc = ChecksumCalculator.calculate(frame);
                System.arraycopy(crc, 0, frame, header.length + flag.length + command.length + lengthBytes.length, crc.length);
            } else {
                // Big-endian length; only the low 16 bits survive, so 13 gives 0x00 0x0D and 300
                // gives 0x01 0x2C.
                lengthBytes[0] = (byte) (payload.length >> 8);
                lengthBytes[1] = (byte) payload.length;

                // The frame size is 7 plus the payload length. For the 13-byte masked 0x30 payload
                // that is the 20 bytes budgeted above.
                frame = new byte[header.length + flag.length + command.length + lengthBytes.length + payload.length + checksum.length];
                System.arraycopy(header, 0, frame, 0, header.length);
                System.arraycopy(flag, 0, frame, header.length, flag.length);
                System.arraycopy(command, 0, frame, header.length + flag.length, command.length);
                System.arraycopy(lengthBytes, 0, frame, header.length + flag.length + command.length, lengthBytes.length);
                System.arraycopy(payload, 0, frame, header.length + flag.length + command.length + lengthBytes.length, payload.length);
                // Same checksum rule as the empty path, with the reserved bytes after the payload
                // still zero.
                byte[] crc = ChecksumCalculator.calculate(frame);
                System.arraycopy(crc, 0, frame, header.length + flag.length + command.length + lengthBytes.length + payload.length, crc.length);
            }
        } catch (Exception e) {
            // Any exception during packing, such as one from the checksum call, is printed and
            // reported as false.
            e.printStackTrace();

            return false;
        }
        // Logs the command code and the full frame in hex before reporting success.
        LogUtil.e(TAG, "" + ByteUtil.bytesToHexString(command) + "" + ByteUtil.bytesToHexString(frame));
        return true;
    }
}
