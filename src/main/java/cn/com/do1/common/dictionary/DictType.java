package cn.com.do1.common.dictionary;

//TODO 为人熟悉字典值，需要人为增加属性值
public class DictType {
    /**
     * 职务属性
     */
    public static final String DUTY_TYPE = "zwsx";

    /**
     * 民族类别
     */
    public static final String FOLK = "GB/T 3304";

    /**
     * 区域类别
     */
    public static final String LOCATION = "GB/T 2260";

    /**
     * 性别
     */
    public static final String SEX = "GB/T 2261.1";

    /**
     * 健康状况
     */
    public static final String HEAILTH = "GB/T 2261.3";

    /**
     * 婚姻状况
     */
    public static final String MARRY = "GB 4766";

    /**
     * 政治面貌
     */
    public static final String POLITY_FACE = "GB 4762";

    /**
     * 政治面貌异常变更
     */
    public static final String POLITY_FACE_CHANGE = "zzmmyclb";

    /**
     * 学位
     */
    public static final String DEGREE = "grsf";

    /**
     * 家庭成员关系
     */
    public static final String FAMILY_RELATION = "GB/T 4761";

    /**
     * 国家
     */
    public static final String COUNTRY_NAME = "GB/T 2659";

    /**
     * 学历
     */
    public static final String EDU_DEGREE_NAME = "GB/T 6864";

    /**
     * 学习形式
     */
    public static final String EDU_STUDY_TYPE = "xxxs";

    /**
     * 获得途径
     */
    public static final String EDU_SKILL_GET_PATH = "qdzgtj";

    /**
     * 个人技术等级名称
     */
    public static final String EDU_AR_LEVEL_NAME = "grjsdjmc";

    /**
     * 专业技术资格等级
     */
    public static final String EDU_SKILL_LEVEL = "zyjszwdj";

    /**
     * 学历
     */
    public static final String EDU_STUDY_DEGREE = "lxsf";

    /**
     * 学习类别
     */
    public static final String EDU_STUDY_LEVEL = "GB/T 4658";

    /**
     * 培训类别
     */
    public static final String EDU_TRAIN_TYPE = "pxlb";

    /**
     * 加入方式
     */
    public static final String JOIN_TYPE = "jrfs";

    /**
     * 用工形式
     */
    public static final String WORK_TYPE = "ygxs";

    /**
     * 离退职文件事项类别
     */
    public static final String LEAVEPOST_TYPE = "ltlb";

    /**
     * 离退职享受费用类别
     */
    public static final String LEAVEPOST_FEE_GRANT_TYPE = "ltxfffxs";

    /**
     * 离退后回归耀祖情况
     */
    public static final String LEAVEPOST_AFTER_EFFECT = "lthfhzyqk";

    /**
     * 移动状况
     */
    public static final String MOVE_STAT = "ldzk";

    /**
     * 任职类型
     */
    public static final String DUTY_NAME = "GB/T 12403";

    /**
     * 任职层级
     */
    public static final String DUTY_LEVEL = "GB/T 12407";

    /**
     * 兼任、副职
     */
    public static final String DUTY_STRUT_TYPE = "ssbzlb";

    /**
     * 职务变动类别
     */
    public static final String DUTY_Change_TYPE = "zwbdlb";

    /**
     * 任前一职积时
     */
    public static final String DUTY_Next_Day = "rxyzjsj";

    /**
     * 试用期满等次
     */
    public static final String TRY_Grade = "syqmcj";

    /**
     * 试用类型
     */
    public static final String TRY_TYPE = "sylb";

    /**
     * 内部调动类型
     */
    public static final String CHANGE_TYPE = "tzjllb";

    /**
     * 出国事由
     */
    public static final String ABROAD_REASON = "GB/T 10301";

    /**
     * 奖励类别
     */
    public static final String REWARD_TYPE = "jclb";

    /**
     * 奖惩单位级别
     */

    public static final String REWARD_UNIT_LEVEL = "jcdwjb";
    /**
     * 考核结果
     */
    public static final String REWARD_CHECK_RESULT = "khjg";
    /**
     * 考核单位
     */
    public static final String REWARD_CHECK_UNIT = "khdw";

    /**
     * 出国费用来源
     */
    public static final String ABROAD_OUTLAY = "jfly";

    /**
     * 护照类型
     */
    public static final String ABROAD_PASSPROT_TYPE = "hzzl";

    /**
     * 护照保存状态
     */
    public static final String ABROAD_PASSPROT_STATE = "hzbczt";

    /**
     * 日志操作模块
     */
    public static final String LOG_MODE = "hrsys_mod";

    /**
     * hr人员状态
     */
    public static final String PERSON_STAT = "person_statu";

    /**
     * 单位级别组织机构树权限类型
     */
    public static final String ORG_GRADE = "org_grade";
    /**
     * 套用岗位
     */
    public static final String MUST_RIGHT = "mustRight";

    /**
     * 调查监督部门
     */
    public static final String ASK_GROUP_TYPE = "askGroupType";

    /**
     * 公共分类
     */
    public static final String ITEM_TYPE = "itemType";

    /**
     * 人员幻影属性
     */
    public static final String ATTR_TYPE = "attrType";

    /**
     * 用户人员类型
     */
    public static final String USER_TYPE = "userType";
}
