package com.huawei.mateinfo.ipa.runtime.spi.log;

/**
 * 操作
 */
public interface OperationType {

    //切换
    String Switch = "Switch";
    //锁定
    String Lock = "Lock";
    //解锁
    String Unlock = "Unlock";
    //另存为
    String SaveAs = "SaveAs";
    //授权
    String Auth = "Auth";
    //克隆
    String Clone = "Clone";
    //导入数据
    String AutoImport = "AutoImport";
    //自动部署
    String AutoDeployment = "AutoDeployment";
    //创建
    String Create = "Create";

    //创建数据
    String AutoCreate = "AutoCreate";

    //更新
    String Update = "Update";

    //单个查询操作
    String Query = "Query";
    //调用接口
    String Invoke = "Invoke";

    //查询列表
    String QueryList = "QueryList";

    //条件查询
    String TqlQuery = "TqlQuery";
    //删除
    String Delete = "Delete";
    //生成
    String Generate = "Generate";
    //验证
    String Verify = "Verify";
    //执行
    String Execute = "Execute";
    //批量创建
    String BatchCreate = "BatchCreate";
    //批量更新
    String BatchUpdate = "BatchUpdate";
    //批量删除
    String BatchDelete = "BatchDelete";

    //转换类型
    String CreateToUpdate = "CreateToUpdate";
    //转换类型
    String UpdateToCreate = "UpdateToCreate";

    //审核通过
    String Approve = "Approve";
    //审核逻辑驳回
    String Reject = "Reject";
    //取消
    String Cancel = "Cancel";
    //关闭
    String Close = "Close";
    //同步
    String Sync = "Sync";

    //复制
    String Copy = "Copy";

    //清空
    String Clean = "Clean";

    //发布
    String Publish = "Publish";
    //导出
    String Export = "Export";
    //导入
    String Import = "Import";
    //升级
    String Upgrade = "Upgrade";

    //下载
    String DownLoad = "DownLoad";
    //上传
    String Upload = "Upload";

    //重置
    String Reset = "Reset";

    /**
     * This constant and the Resend, ResendAll, BatchRehandle and BatchResend values that follow
     * each carry a value equal to its name.
     */
    String Rehandle = "Rehandle";

    String Resend = "Resend";

    String ResendAll = "ResendAll";

    String BatchRehandle = "BatchRehandle";

    String BatchResend = "BatchResend";

    //激活
    String Activate = "Activate";

    //解除激活
    String Deactivate = "Deactivate";


    /**
     * The batch activation values are different from the single Activate and Deactivate values.
     */
    String BatchActivate = "BatchActivate";

    String BatchDeactivate = "BatchDeactivate";

    /**
     * Unknown is a value of its own and is stored in the same way as every other constant.
     */
    String Unknown = "Unknown";

    /**
     * AutoInit and Init are separate values and are logged differently.
     */
    String AutoInit = "AutoInit";
    //初始化
    String Init = "Init";
    //内置定时
    String Quartz = "Quartz";
    //清空确认
    String Truncate = "Truncate";
    //撤销清空
    String UndoTruncate = "Undo truncate";
    //取模造数
    String ModelDump = "ModelDump";

    //打包
    String Package = "Package";

    //部署
    String Deploy = "Deploy";


}
