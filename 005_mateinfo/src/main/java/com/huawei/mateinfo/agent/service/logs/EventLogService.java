/*
 * Stores event log entries in a repository and reads them back as searchable, newest-first pages
 * for the event log screen. Callers use the shared instance. The typed saveEventLog stamps the
 * current time, formats the details, saves the entry, trims the table to MAX_ITEM_COUNT and asks
 * an open log view to refresh. queryByPage and getPageCount apply the same case-insensitive
 * title-or-details match, so page counts agree with page contents.
 */
package com.huawei.mateinfo.agent.service.logs;

import com.huawei.mateinfo.agent.gui.common.ControllerManager;
import com.huawei.mateinfo.agent.gui.common.GUIUtils;
import com.huawei.mateinfo.agent.gui.controller.logs.EventLogsController;
import com.huawei.mateinfo.agent.model.EventLog;
import com.huawei.mateinfo.agent.repository.EventLogRepository;
import com.huawei.mateinfo.agent.spi.ClientBeanFactory;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

public class EventLogService {
    /**
     * Looked up while INSTANCE is built during class initialization, so the bean factory must
     * already be able to supply the repository when this class is first touched.
     */
    private EventLogRepository eventLogRepository = ClientBeanFactory.getBean(EventLogRepository.class);

    private static final EventLogService INSTANCE = new EventLogService();

    /**
     * 日志最大数量
     */
    private static final int MAX_ITEM_COUNT = 1000;

    public static EventLogService getInstance() {
        return INSTANCE;
    }

    /**
     * pageNo is zero-based as in PageRequest.of, and pageSize must be at least 1 or PageRequest
     * throws.
     */
    public List<EventLog> queryByPage(int pageNo, int pageSize, String searchContent) {
        return eventLogRepository
                .queryByTitleContainsIgnoreCaseOrDetailsContainsIgnoreCaseOrderByCreateTimeDesc(
                        searchContent,
                        searchContent,
                        PageRequest.of(pageNo, pageSize, Sort.by("createTime").descending()))
                .getContent();
    }

    /**
     * 获取总页数
     *
     * @param searchContent 搜索内容
     * @param pageSize      页大小
     * @return 总页数
     */
    public long getPageCount(String searchContent, int pageSize) {
        long itemCount = eventLogRepository.countByTitleContainsIgnoreCaseOrDetailsContainsIgnoreCase(searchContent,
                searchContent);
        // Ceiling division: 2501 matches at pageSize 1000 give (2501 + 999) / 1000 = 3 pages. No
        // matches still reports 1 page, and pageSize 0 with any matches throws
        // ArithmeticException.
        return itemCount > 0 ? (itemCount + pageSize - 1) / pageSize : 1;
    }

    /**
     * 创建事件并保存到数据库
     *
     * @param type    事件类型
     * @param title   标题
     * @param details 详细信息
     * @param params  替换文本中的占位符 {0} 等的参数
     */
    public void saveEventLog(EventType type, String title, String details, Object... params) {
        EventLog eventLog = new EventLog();

        eventLog.setCreateTime(System.currentTimeMillis());
        eventLog.setType(type.getType());
        eventLog.setTitle(title);

        // MessageFormat only runs on non-empty details with parameters; without parameters the
        // details are kept as given. An empty or null details string leaves details unset.
        if (StringUtils.isNotEmpty(details)) {
            eventLog.setDetails(ArrayUtils.isEmpty(params) ? details : MessageFormat.format(details, params));
        }

        // Saved before counting so the new row is included; one delete per save holds the table at
        // 1000 rows when it started at or below that.
        eventLogRepository.save(eventLog);

        // 如果超过日志最大数量了，则删除最早的一条
        if (eventLogRepository.count() > MAX_ITEM_COUNT) {
            eventLogRepository.deleteEarliestLog();
        }

        // 运行中，日志列表界面需要刷新
        EventLogsController controller = ControllerManager.getController(EventLogsController.class);
        if (controller != null) {
            // The refresh is queued onto the UI thread rather than called directly, since this
            // method may be called from a background thread.
            GUIUtils.runOnUiThread(controller::refresh);
        }
    }

    /**
     * 创建事件并保存到数据库
     *
     * @param type  事件类型
     * @param title 标题
     */
    public void saveEventLog(EventType type, String title) {
        saveEventLog(type, title, "");
    }

    /**
     * Saves the entry exactly as given: no timestamp, no trimming to MAX_ITEM_COUNT and no view
     * refresh.
     */
    public void saveEventLog(EventLog eventLog) {
        eventLogRepository.save(eventLog);
    }
}
