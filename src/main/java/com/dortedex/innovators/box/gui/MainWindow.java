/*
 * Builds the toolbox's main Swing window from tool categories registered through addToolCategory.
 * Those must be added before initUI, which reads the list once to make one tab per category; each
 * tab is a scrollable three-column grid of clickable cards. Card animations are driven by Swing
 * timers that write per-card scale and shadow depth into two shared maps, which each card's
 * paintComponent reads on every repaint. A click runs the tool's action after a release animation
 * and briefly covers the window with a blurred screenshot that fades out. At several points
 * (window init and update, settings, card UI, tab painting) events are posted to GlobalEventBus so
 * that listeners can add to the drawing or replace it.
 */
package com.dortedex.innovators.box.gui;

import com.dortedex.innovators.box.events.CategoryRenderingEvent;
import com.dortedex.innovators.box.events.GlobalEventBus;
import com.dortedex.innovators.box.events.MainWindowEvents;
import com.dortedex.innovators.box.events.SettingsLoadEvents;
import com.dortedex.innovators.box.events.TABUIEvents;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.PanelUI;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * The frame only holds data until initUI runs; the constructor sets the icon and nothing else.
 */
public class MainWindow extends JFrame {
    // 动画相关参数
    private final Map<JComponent, Float> cardScales = new HashMap<>();
    /**
     * Shadow depth per card, in layers of one pixel. It is written by the hover timers and read in
     * each card's paintComponent, which uses 2 when a card has no entry. The scale map above works
     * the same way with a default of 1.
     */
    private final Map<JComponent, Integer> cardElevations = new HashMap<>();
    private final Color CARD_COLOR = Color.WHITE;
    /**
     * Only initUI reads this list, so a category added after initUI gets no tab.
     */
    private final List<ToolCategory> categories = new ArrayList<>(); // 存储工具分类
    /**
     * Because this is a constant true, the gradient and the faint picture are painted on every
     * repaint of the main panel.
     */
    private final boolean isBackground = true; // 是否显示背景图片
    private final boolean isBlur = true; // 是否启用背景模糊效果


    /**
     * The logo is requested at size 32.
     */
    public MainWindow() {
        setIconImage(LoadIcon.loadIcon("logo.png", 32).getImage());
    }

    public void addToolCategory(ToolCategory category) {
        categories.add(category);
    }

    /**
     * Does not make the frame visible; the caller must do that after this returns.
     */
    public void initUI() {
        setTitle("轴创工具箱 v1.0");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setSize(1200, 800);
        setLocationRelativeTo(null);

        // 使用自定义面板实现渐变背景
        JPanel mainPanel = new JPanel() {
            // Paints a diagonal gradient, then the blurred picture centred at 10% opacity over it.
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2d = (Graphics2D) g;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                if (isBackground) {
                    // 设置渐变色背景（由浅至深）
                    GradientPaint gp = new GradientPaint(0, 0, new Color(235, 241, 250),
                            getWidth(), getHeight(), new Color(255, 255, 255));
                    g2d.setPaint(gp);
                    g2d.fillRect(0, 0, getWidth(), getHeight());


                    // If loading, converting or blurring fails, the stack trace is printed and the
                    // panel keeps only the gradient for this repaint.
                    try {
                        ImageIcon backgroundImage = LoadIcon.loadIcon("start_page.png",500);
                        BufferedImage bufferedImage = toBufferedImage(backgroundImage.getImage());
                        // The picture is loaded, converted and blurred again on every repaint of
                        // this panel. Radius 5 gives offsets -2..2, a 5×5 kernel of 25 weights.
                        BufferedImage blurredImage = applyGaussianBlur(bufferedImage, 5);
                        // 设置透明度
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
                        // 绘制背景图片（居中显示）
                        int x = (getWidth() - blurredImage.getWidth()) / 2;
                        // Centres the image; for example, a 1140-wide panel and a 500-wide image
                        // give x = 320. An image larger than the panel gets a negative offset and
                        // is cropped equally on both sides.
                        int y = (getHeight() - blurredImage.getHeight()) / 2;
                        g2d.drawImage(blurredImage, x, y, this);

                        // 恢复原始透明度
                        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        // The 20-pixel gaps separate the header from the tabs.
        mainPanel.setLayout(new BorderLayout(20, 20));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));

        // 头部区域
        mainPanel.add(createHeader(), BorderLayout.NORTH);

        // 使用选项卡式面板
        mainPanel.add(createCategoryTabs(), BorderLayout.CENTER);
        // Posted once the header and tabs are in place but before the panel joins the frame, so
        // listeners receive both the window and the panel and can still add or change components.
        GlobalEventBus.EVENT_BUS.post(new MainWindowEvents.initialize(this, mainPanel));

        add(mainPanel);
    }

    // 将Image转换为BufferedImage
    private BufferedImage toBufferedImage(Image img) {
        // An existing BufferedImage is returned as it is, without a copy.
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }

        // 创建一个缓冲图像
        BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

        // 将图像绘制到BufferedImage中
        Graphics2D bGr = bimage.createGraphics();
        // Draws the source into an ARGB buffer. If the image's size is not yet known, getWidth
        // returns -1 and the BufferedImage constructor above throws before this point.
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();

        // The graphics was disposed above, so the returned image is fully drawn.
        return bimage;
    }

    /**
     * 运动复合模糊器
     * @param srcImage 操作图像
     * @param radius 半径
     * @param angle 角度
     * @return 模糊图像
     */
    public BufferedImage applyMotionBlur(BufferedImage srcImage, int radius, int angle) {
        // 将角度转换为弧度
        double radian = Math.toRadians(angle);

        // 创建卷积核
        float[] matrix = new float[radius * radius];
        float sum = 0f;
        int index = 0;
        // With Java's integer division these bounds give exactly radius values on each axis:
        // radius 5 gives -2..2 and radius 4 gives -1..2. This matches the radius × radius length
        // of matrix.
        for (int y = (1 - radius) / 2; y <= radius / 2; y++) {
            for (int x = (1 - radius) / 2; x <= radius / 2; x++) {
                // This is the distance of the cell from the line through the centre along the
                // direction (cos, sin). Cells under 1 form a band one cell wide along that
                // direction. At angle 0 with radius 5, only the y = 0 row is kept: 5 ones, each
                // 0.2 after normalising.
                float weight = (float) (Math.cos(radian) * y - Math.sin(radian) * x);
                // The centre cell (0,0) is in range for any radius of 1 or more and has weight 0,
                // so sum is at least 1 when applyKernel divides by it.
                if (Math.abs(weight) < 1) {
                    matrix[index++] = 1;
                    sum += 1;
                } else {
                    matrix[index++] = 0;
                }
            }
        }

        // The kernel holds only ones and zeros here; applyKernel turns it into equal fractions.
        return applyKernel(srcImage, radius, matrix, sum);
    }

    /**
     * 获取一个被修饰了的图片
     * @param srcImage 源图像
     * @param radius 半径
     * @param matrix 矩阵
     * @param sum 矩阵总和
     * @return 修饰过后的图形
     */
    private BufferedImage applyKernel(BufferedImage srcImage, int radius, float[] matrix, float sum) {
        // 归一化卷积核
        for (int i = 0; i < matrix.length; i++) {
            // Divides the caller's array in place so that the weights add up to 1 and the image's
            // overall brightness stays the same.
            matrix[i] /= sum;
        }

        // 创建卷积操作
        Kernel kernel = new Kernel(radius, radius, matrix);
        // EDGE_NO_OP copies edge pixels that the kernel cannot fully cover without blurring them.
        // With radius 15 that leaves a sharp border about 7 pixels wide, and filter with a null
        // destination returns a new image.
        ConvolveOp convolve = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);

        // 应用模糊效果
        return convolve.filter(srcImage, null);
    }

    /**
     * 高斯模糊
     * @param srcImage 操作图片
     * @param radius 半径
     * @return 模糊图片
     */
    public BufferedImage applyGaussianBlur(BufferedImage srcImage, int radius) {
        // Caps the kernel at 100 × 100, or 10,000 weights, per pixel.
        if(radius>100) radius=100;

        // 创建高斯卷积核
        float[] matrix = new float[radius * radius];
        // Radius 5 gives sigma 2.5, so the divisor 2·sigma² is 12.5.
        float sigma =  radius/2f;
        float sum = 0f;
        int index=0;
        for (int y = (1 - radius) / 2; y <= radius / 2; y++) {
            for (int x = (1 - radius) / 2; x <= radius / 2; x++) {
                // The int numerator is divided by a float, so the division is fractional. At
                // radius 5 the centre weighs 1 and the corner (2,2) weighs exp(-8/12.5) ≈ 0.53.
                // The 25 weights add to about 18.5, so after normalising the centre is about
                // 0.054.
                float weight = (float) Math.exp(-(x * x + y * y) / (2 * sigma * sigma));
                matrix[index] = weight;
                index++;
                sum += weight;
            }
        }
        // The unnormalised weights and their sum are passed on, and applyKernel divides each
        // weight by that sum.
        return applyKernel(srcImage, radius, matrix, sum);
    }

/**
 * 创建分类选项卡
 */
private JComponent createCategoryTabs() {
    // One tab per category, in the order the categories were added; with no categories the pane is
    // empty.
    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.setOpaque(false);
    // A fully transparent background plus setOpaque(false) lets the frame's gradient show behind
    // the tab area.
    tabbedPane.setBackground(new Color(0, 0, 0, 0));
    tabbedPane.setBorder(null);
    // The tab backgrounds and borders are drawn by CustomTabbedPaneUI, which first offers them to
    // event listeners.
    tabbedPane.setUI(new CustomTabbedPaneUI());

    for (ToolCategory category : categories) {
        JPanel toolsPanel = createToolsPanel(category);
        toolsPanel.setOpaque(false); // 设置面板透明
        toolsPanel.setBorder(null);

        // 添加滚动功能和美化滚动条
        JScrollPane scrollPane = new JScrollPane(toolsPanel);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false); // 设置滚动面板透明
        // The viewport is made transparent as well; otherwise it would paint its own background
        // over the gradient behind the cards.
        scrollPane.getViewport().setOpaque(false); // 设置视口透明

        // 美化垂直滚动条
        JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
        verticalScrollBar.setUI(new CustomScrollBarUI());
        // Sets the thin 10-pixel width used with the rounded scroll bar painting.
        verticalScrollBar.setPreferredSize(new Dimension(10, 100));

        // The category's icon name is loaded at 24 pixels for the tab label.
        tabbedPane.addTab(category.getName(),
                LoadIcon.loadIcon(category.getIcon(), 24),
                scrollPane);
    }
    return tabbedPane;
}

/**
 * 创建工具展示面板
 * <p>
 * 该方法负责创建一个包含工具卡片的面板，用于展示特定类别下的工具
 * 它首先为面板设置布局，并根据提供的类别数据添加工具卡片，然后
 * 设置面板的背景和边框，最后返回创建好的面板对象
 *
 * @param category 工具类别对象，包含了一组工具项
 * @return 返回一个JPanel对象，该对象包含了特定类别的工具卡片
 */
private JPanel createToolsPanel(ToolCategory category) {
    // Zero rows means rows grow as needed with 3 columns fixed: 7 tools give 3 rows, the last
    // holding one card. Every cell gets the same size.
    JPanel panel = new JPanel(new GridLayout(0, 3, 20, 20));
    // 根据提供的类别数据，为面板添加工具卡片
    for (ToolItem tool : category.getTools()) {
        panel.add(createToolCard(tool));
    }
    // 设置面板背景为透明，边框为空
    panel.setOpaque(false);
    panel.setBorder(null);
    return panel;
}

    /**
     * 创建头部区域
     *
     * @return 头部面板
     */
    private JPanel createHeader() {
        // 创建主面板，使用边界布局
        JPanel header = new JPanel(new BorderLayout());
        // 设置面板透明
        header.setOpaque(false);
        // 设置面板边框为空，指定边距
        header.setBorder(BorderFactory.createEmptyBorder(15, 30, 15, 30));

        // 创建并配置标题标签
        JLabel title = new JLabel("轴创工具箱");
        // If the named font is not installed, Java substitutes a default font instead of failing.
        title.setFont(new Font("微软雅黑", Font.BOLD, 28));
        title.setForeground(new Color(44, 62, 80));

        // 创建并配置设置按钮
        JButton settings = new JButton(LoadIcon.loadIcon("settings.png", 32)); // 设置图标大小
        settings.setContentAreaFilled(false); // 设置按钮内容区域不填充
        // Each click builds a new modal dialog, and the call blocks until the dialog closes.
        settings.addActionListener(e -> showSettings()); // 添加点击事件监听器

        // 创建标题面板，使用流式布局，左对齐
        JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // 设置标题面板透明
        titlePanel.setOpaque(false);
        titlePanel.add(title); // 将标题添加到标题面板

        // 将标题面板添加到头部面板的西侧
        header.add(titlePanel, BorderLayout.WEST);
        // 将设置按钮添加到头部面板的东侧
        header.add(settings, BorderLayout.EAST);
        // Title on the left, settings button on the right, with the header's transparent
        // background.
        return header;
    }

    /**
     * Listeners receive the window and its Graphics before the frame's own update runs.
     */
    @Override
    public void update(Graphics g) {
        GlobalEventBus.EVENT_BUS.post(new MainWindowEvents.update(this,g));
        super.update(g);
    }

    /**
     * 显示设置对话框
     * <p>
     * 该方法负责创建和显示一个设置对话框，用户可以在此对话框中进行各种设置
     * 对话框是模态的，即用户必须先与对话框交互，然后才能返回到主窗口
     */
    private void showSettings() {
        // 创建一个模态对话框
        JDialog dialog = new JDialog(this, "系统设置", true);
        // 设置对话框的大小
        dialog.setSize(600, 400);
        // 将对话框居中显示
        dialog.setLocationRelativeTo(this);
        // 创建对话框的内容面板
        JPanel content = new JPanel(new BorderLayout());
        // 设置内容面板的边框
        content.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        // 触发设置加载事件
        GlobalEventBus.EVENT_BUS.post(new SettingsLoadEvents(dialog, content));

        // 将内容面板添加到对话框中
        dialog.add(content);
        // 显示对话框
        dialog.setVisible(true);
    }

    /**
     * 创建工具卡片
     *
     * @param tool 工具项数据，包含工具的标题、图标、描述和动作
     * @return 返回创建好的工具卡片面板
     */
    private JPanel createToolCard(ToolItem tool) {
        // 创建自定义的JPanel作为工具卡片
        JPanel card = new JPanel() {
            // Paints stacked shadow layers, then the card background scaled by the card's current
            // value from cardScales.
            @Override
            protected void paintComponent(Graphics g) {
                // 创建Graphics2D以进行更高级的绘图操作
                Graphics2D g2d = (Graphics2D) g.create();
                // 应用抗锯齿渲染提示，提升图形质量
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // 根据标签的动画状态调整阴影效果
                int elevation = cardElevations.getOrDefault(this, 2);
                // Each layer is inset one pixel more with alpha 20 − 2i, so elevation 2 draws
                // alphas 20 and 18, and elevation 8 goes down to 6. Alpha stays valid only up to
                // 10 layers, and the values set here run between 2 and 8.
                for (int i = 0; i < elevation; i++) {
                    g2d.setColor(new Color(0, 0, 0, 20 - i * 2));
                    g2d.fillRoundRect(i, i, getWidth() - 2 * i, getHeight() - 2 * i, 15, 15);
                }

                // 应用当前卡片的缩放变换
                float scale = cardScales.getOrDefault(this, 1f);
                // Shifting by half the size change keeps the shrink centred. At 300×200 and
                // scale 0.9, the offsets are -15 and -10, so the content moves 15 px right and
                // 10 px down.
                int offset = (int) ((scale - 1) * getWidth() / 2);
                // Vertical counterpart of the horizontal offset, from the card height.
                int offsetY = (int) ((scale - 1) * getHeight() / 2);
                // Translating before scaling puts the scale's origin at the shifted corner, which
                // is what keeps the resized card centred.
                g2d.translate(-offset, -offsetY);
                // Only what is painted through this copy is scaled.
                g2d.scale(scale, scale);

                // 绘制基础面板内容
                super.paintComponent(g2d);
                // Disposing the copy leaves the caller's Graphics untouched, so the border and the
                // child components that Swing paints afterwards keep their normal size.
                g2d.dispose();
            }
        };

        // 配置卡片面板的布局、背景、边框
        card.setLayout(new BorderLayout(15, 15));
        card.setBackground(CARD_COLOR);
        card.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(225, 229, 234), 1),
                BorderFactory.createEmptyBorder(20, 20, 20, 20)
        ));
        // The hand cursor shows that the whole card is clickable.
        card.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // 添加图标标签
        JLabel iconLabel = new JLabel(LoadIcon.loadIcon(tool.icon(), 64));
        // The icon is centred above the text.
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // 创建包含文字的面板
        JPanel textPanel = new JPanel();
        // Stacks the title and the description vertically.
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        textPanel.setOpaque(false);

        // 标题标签
        JLabel titleLabel = new JLabel(tool.title());
        titleLabel.setFont(new Font("微软雅黑", Font.BOLD, 18));
        titleLabel.setForeground(new Color(44, 62, 80));
        titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        // 描述标签改为可扩展文本区域
        JTextArea descArea = new JTextArea(tool.description()) {
            @Override
            public boolean contains(int x, int y) {
                // 鼠标事件交给卡片处理，按在描述上与按在图标上相同
                return false;
            }
        };
        descArea.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        descArea.setForeground(new Color(127, 140, 153));
        // The description wraps at word boundaries within the card's width instead of growing a
        // single long line.
        descArea.setLineWrap(true);
        descArea.setWrapStyleWord(true);
        // Read-only and transparent, so the description looks like a label on the card's white
        // background.
        descArea.setEditable(false);
        descArea.setOpaque(false);
        descArea.setAlignmentX(Component.CENTER_ALIGNMENT);

        // 添加工具提示
        card.setToolTipText(createToolTipHTML(tool));

        // 组装组件
        textPanel.add(titleLabel);
        // Puts 10 pixels between the title and the description.
        textPanel.add(Box.createVerticalStrut(10));
        textPanel.add(descArea);

        card.add(iconLabel, BorderLayout.NORTH);
        // The icon sits in the north slot and the text in the centre.
        card.add(textPanel, BorderLayout.CENTER);

        // 添加交互效果和事件监听
        card.addMouseListener(new CardMouseAdapter(card, tool));
        // This second listener handles hover and the blur overlay, while CardMouseAdapter handles
        // press and release. On a click, mouseClicked comes after mouseReleased, so the overlay
        // starts while the release animation runs, before the tool's action fires at its end.
        card.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // 添加高斯模糊背景
                SwingUtilities.invokeLater(() -> {
                    applyWindowBlur();
                });
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Grows the card to 105% with a deeper shadow of 8 layers.
                animateHover(card, 1.05f, 8);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Returns to the values paintComponent uses when a card has no entry: scale 1 and
                // 2 layers.
                animateHover(card, 1f, 2);
            }
        });

        // setUI calls installUI at once, so the load event is posted while the card is still being
        // built.
        card.setUI(new PanelUI() {
            @Override
            public void installUI(JComponent c) {
                // 触发TAB界面加载事件
                GlobalEventBus.EVENT_BUS.post(new TABUIEvents(card, c));
                // The event is posted before the default install runs.
                super.installUI(c);
            }

            @Override
            public void update(Graphics g, JComponent c) {
                // 触发TAB界面更新事件
                GlobalEventBus.EVENT_BUS.post(new TABUIEvents.update(g, c));
                // The default update fills the background when the card is opaque and then paints;
                // it is reached through the card's paintComponent.
                super.update(g, c);
            }
        });
        return card;
    }


    /**
     * 捕获窗口图像
     *
     * @param window 目标窗口
     * @return 窗口的图像
     */
    private BufferedImage captureWindowImage(Window window) {
        // Only AWTException is caught here; other failures from Robot pass to the caller.
        try {
            // For a top-level window the bounds are in screen coordinates, which is what
            // createScreenCapture expects.
            Rectangle bounds = window.getBounds();
            Robot robot = new Robot();
            // Copies the screen pixels, so anything lying over the window is captured too.
            BufferedImage screenshot = robot.createScreenCapture(bounds);
            // The capture already has the window's size, so this sub-image covers all of it.
            return screenshot.getSubimage(0, 0, window.getWidth(), window.getHeight());
        } catch (AWTException e) {
            e.printStackTrace();
            // A 1×1 image lets the blur and fade go ahead with nothing visible.
            return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        }
    }

    /**
     * 应用窗口模糊效果
     */
    private void applyWindowBlur() {
        // Kept as a Window for captureWindowImage and for the overlay's size.
        Window window = this;

        // 使用本窗口的层叠面板
        JLayeredPane layeredPane = getLayeredPane();

        // 创建模糊面板
        var blurPanel = new JPanel() {
            // Stays null until the first paint captures and blurs the window.
            private BufferedImage blurredImage;
            // Decreased by the fade timer and used as the alpha when the image is drawn.
            private float currentOpacity = 1f;

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);

                // 首次绘制时捕获和模糊图像：每次重新模糊（约0.3秒）会拖慢淡出动画
                if (blurredImage == null) updateBlur();

                // Checked again because updateBlur may have set the image during this same paint.
                if (blurredImage != null) {
                    Graphics2D g2d = (Graphics2D) g.create();
                    // The alpha given to AlphaComposite must be within 0 to 1, which the fade
                    // timer keeps by clamping at 0.
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, currentOpacity));
                    g2d.drawImage(blurredImage, 0, 0, null);
                    g2d.dispose();
                }
            }

            // Captures the screen, blurs it with radius 15 (a 15 × 15 kernel, sigma 7.5) and asks
            // for a repaint.
            public void updateBlur() {
                // 捕获当前窗口图像
                BufferedImage originalImage = captureWindowImage(window);

                // 应用高斯模糊
                blurredImage = applyGaussianBlur(originalImage, 15);

                // 重绘
                repaint();
            }
        };

        // 将模糊面板添加到层叠面板
        blurPanel.setBounds(0, 0, window.getWidth(), window.getHeight());
        // Non-opaque, so the area outside the image is not filled and stays see-through.
        blurPanel.setOpaque(false);
        // MODAL_LAYER sits above the default layer that holds the content pane, so the overlay
        // covers the cards.
        layeredPane.add(blurPanel, JLayeredPane.MODAL_LAYER, 0);

        // 淡出动画
        Timer fadeOutTimer = new Timer(20, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // 0.03 every 20 ms takes opacity to 0.01 after 33 ticks and to 0 on the 34th, so
                // it fades in about 0.7 s and is removed on the next tick.
                if (blurPanel.currentOpacity > 0) {
                    // Math.max keeps the value at or above 0, as AlphaComposite requires.
                    blurPanel.currentOpacity = Math.max(0, blurPanel.currentOpacity - 0.03f); // 每次减少3%
                    blurPanel.repaint();
                } else {
                    // 停止定时器并移除模糊面板
                    ((Timer)e.getSource()).stop();
                    // After removing the overlay, the layered pane is repainted so the area under
                    // it is redrawn.
                    layeredPane.remove(blurPanel);
                    layeredPane.repaint();
                }
            }
        });

        // 启动定时器
        fadeOutTimer.start();
    }

    /**
     * Builds a see-through overlay that draws the image in the first slot of the array once one is
     * set. The array lets a caller fill or swap the image after the panel exists, and nothing is
     * drawn while the slot is null.
     */
    private static JPanel createBlurPanel(BufferedImage[] blurredImage, Window window) {
        JPanel blurPanel = new JPanel() {
            // Nothing outside this panel can reach the field, so it stays at 1 and the image is
            // drawn fully opaque.
            private float currentOpacity = 1f;

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);

                if (blurredImage[0] != null) {
                    Graphics2D g2d = (Graphics2D) g.create();
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, currentOpacity));
                    g2d.drawImage(blurredImage[0], 0, 0, null);
                    g2d.dispose();
                }
            }
        };

        blurPanel.setBounds(0, 0, window.getWidth(), window.getHeight());
        blurPanel.setOpaque(false);
        return blurPanel;
    }

    /**
     * 创建工具提示的HTML内容
     * @param tool 工具项
     * @return HTML格式的工具提示
     */
    private String createToolTipHTML(ToolItem tool) {
        // Title and description are joined in as they are, so any markup they contain is rendered
        // as HTML. The 300px width makes long descriptions wrap inside the tooltip.
        return "<html><body style='width: 300px; padding: 10px;'>" +
                "<h3 style='color: #2c3e50; margin: 0 0 8px 0;'>" + tool.getName() + "</h3>" +
                "<p style='color: #7f8c99; margin: 0;'>" + tool.description() + "</p>" +
                "</body></html>";
    }

    /**
     * 动画悬停效果处理
     *
     * @param component     需要动画的组件
     * @param targetScale   目标缩放比例
     * @param targetElevation 目标阴影高度
     */
    private void animateHover(JComponent component, float targetScale, int targetElevation) {
        // Each hover transition lasts 200 ms.
        final int ANIMATION_DURATION = 200;
        float startScale = cardScales.getOrDefault(component, 1f);
        // Starting from the current values means a hover that reverses midway continues from where
        // the card is instead of jumping.
        int startElevation = cardElevations.getOrDefault(component, 2);

        // The timer ticks every 10 ms; on each tick the elapsed time gives the progress, so a late
        // tick skips ahead instead of slowing the animation.
        Timer timer = new Timer(10, new AbstractAction() {
            private long startTime = -1;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The clock starts on the first tick rather than when the timer is created.
                if (startTime < 0) startTime = System.currentTimeMillis();

                long elapsed = System.currentTimeMillis() - startTime;
                float progress = Math.min(1, (float) elapsed / ANIMATION_DURATION);
                // Cubic ease-out: at progress 0.5 the eased value is 1 − 0.125 = 0.875.
                float easedProgress = (float) (1 - Math.pow(1 - progress, 3)); // 三次缓出

                // 更新动画属性
                float currentScale = startScale + (targetScale - startScale) * easedProgress;
                // Truncated to an int: from 2 to 8 at eased 0.875 gives 2 + 6 × 0.875 = 7.25,
                // which becomes 7.
                int currentElevation = (int) (startElevation + (targetElevation - startElevation) * easedProgress);

                cardScales.put(component, currentScale);
                cardElevations.put(component, currentElevation);
                component.repaint();

                // At progress 1 the eased value is exactly 1, so the last values written equal the
                // targets.
                if (progress >= 1) {
                    ((Timer) e.getSource()).stop();
                }
            }
        });
        timer.start();
    }

    // 数据模型类
    public static class ToolCategory {
        private final String name;
        private final String icon;
        private final String description;
        /**
         * The tools are filled through addTool and read when the tab is built.
         */
        private final List<ToolItem> tools = new ArrayList<>();

        public ToolCategory(String name, String icon, String description) {
            this.name = name;
            this.icon = icon;
            this.description = description;
        }

        public void addTool(ToolItem tool) {
            // Duplicates are kept and each one becomes its own card.
            tools.add(tool);
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public List<ToolItem> getTools() {
            // Returns the live list, so changes made through it before initUI show up in the tab.
            return tools;
        }
    }

    /**
     * action is invoked when a card's release animation ends, and icon is loaded at 64 pixels for
     * the card.
     */
    public record ToolItem(String title, String icon, String description, int id, Action action) {

        /**
         * 创建内容面板
         * 该面板使用自定义绘制，绘制具有渐变效果和边框的圆角矩形背景
         *
         * @return 返回创建好的面板对象
         */
        private static JPanel createContentPanel() {
            // Panel with a rounded gradient background and a faint outline.
            JPanel content = new JPanel() {
                /**
                 * 重写paintComponent方法，自定义绘制逻辑
                 * 绘制一个带有渐变颜色和半透明边框的圆角矩形
                 * @param g 用于绘制组件的Graphics对象
                 */
                @Override
                protected void paintComponent(Graphics g) {
                    // super.paintComponent is not called, so this method does all of the
                    // background painting.
                    Graphics2D g2d = (Graphics2D) g;
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                    GradientPaint gp = new GradientPaint(
                            0, 0, new Color(245, 247, 250),
                            getWidth(), getHeight(), new Color(255, 255, 255)
                    );
                    g2d.setPaint(gp);
                    // The 20-pixel arc rounds the corners.
                    g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 20, 20);

                    // 绘制边框
                    g2d.setColor(new Color(0, 0, 0, 20));
                    // Width and height minus one keep the outline inside the panel's pixels.
                    g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 20, 20);
                }
            };
            content.setLayout(new BorderLayout(20, 20));
            content.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
            return content;
        }

        public String getName() {
            // The tooltip HTML reads the title through this alias.
            return title;
        }
    }

    // 自定义Tab UI以实现高级样式
    public static class CustomTabbedPaneUI extends BasicTabbedPaneUI {
        // 选中和未选中颜色
        private static final Color SELECTED_COLOR = new Color(183, 202, 221);
        /**
         * Unselected tabs are the brighter blue; the selected tab is the paler one.
         */
        private static final Color UNSELECTED_COLOR = new Color(125, 174, 237);

        /**
         * Posts a rendering event first; a listener that marks it as ended takes over, and the
         * default rounded fill is skipped.
         */
        @Override
        protected void paintTabBackground(Graphics g, int tabPlacement,
                                          int tabIndex,
                                          int x, int y, int w, int h,
                                          boolean isSelected) {
            // 触发TAB背景加载，获取绘制权
            CategoryRenderingEvent event = new CategoryRenderingEvent(this, g, tabPlacement, tabIndex, x, y, w, h, isSelected);
            GlobalEventBus.EVENT_BUS.post(event);
            if (event.isEnd()) return;
            // A copy is used so the antialiasing hint does not stay on the pane's shared Graphics.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);


            // 选中和未选中的颜色
            if (isSelected) {
                g2d.setColor(SELECTED_COLOR);
            } else {
                g2d.setColor(UNSELECTED_COLOR);
            }

            // 绘制圆角背景
            g2d.fillRoundRect(x + 2, y + 2,
                    w - 4, h - 4,
                    10, 10);

            // Disposing the copy leaves the original Graphics unchanged.
            g2d.dispose();
        }

        /**
         * Draws no border itself, so tabs get a border only when a listener paints one in response
         * to this event.
         */
        @Override
        protected void paintTabBorder(Graphics g, int tabPlacement,
                                      int tabIndex,
                                      int x, int y, int w, int h,
                                      boolean isSelected) {
            // 触发TAB边框加载事件
            GlobalEventBus.EVENT_BUS.post(new CategoryRenderingEvent.paintTabBorder(this, g, tabPlacement, tabIndex, x, y, w, h, isSelected));

        }
    }

    /**
     * Inner class because it writes the frame's cardScales map. It animates a shrink on press and
     * a spring back on release, then runs the tool's action.
     */
    private class CardMouseAdapter extends MouseAdapter {
        private final JPanel card;
        private final ToolItem tool;
        private Timer pressTimer;
        /**
         * Kept so that a new press or release can check whether an animation is still running.
         */
        private Timer releaseTimer;

        public CardMouseAdapter(JPanel card, ToolItem tool) {
            this.card = card;
            this.tool = tool;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Starts the 150 ms shrink toward 90%.
            startPressAnimation();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // If the pointer left mid-press and that release animation is still running, this call
            // returns early and the action does not fire for this press.
            startReleaseAnimation(() -> {
                // The card is the event source, with an empty command string.
                tool.action().actionPerformed(new ActionEvent(card, ActionEvent.ACTION_PERFORMED, ""));
            });
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Only a press still shrinking springs back on exit, and no action runs in that case.
            if (pressTimer != null && pressTimer.isRunning()) {
                startReleaseAnimation(null);
            }
        }

        private void startPressAnimation() {
            // A second press during the shrink leaves the running animation alone.
            if (pressTimer != null && pressTimer.isRunning()) return;

            pressTimer = new Timer(10, new AbstractAction() {
                // Fixed when the timer is created, so the duration counts from the press.
                private final long startTime = System.currentTimeMillis();

                @Override
                public void actionPerformed(ActionEvent e) {
                    float progress = Math.min(1, (System.currentTimeMillis() - startTime) / 150f);
                    // The square-root curve shrinks fast at first: at 75 ms progress is 0.5 and
                    // the scale is 1 − 0.1 × 0.707 ≈ 0.929; it ends at 0.9.
                    float scale = 1 - 0.1f * (float) Math.pow(progress, 0.5);
                    cardScales.put(card, scale);
                    card.repaint();
                    if (progress >= 1) ((Timer) e.getSource()).stop();
                }
            });
            pressTimer.start();
        }

        private void startReleaseAnimation(Runnable callback) {
            // Stopping the shrink first keeps two timers from writing the scale at the same time.
            if (pressTimer != null) pressTimer.stop();
            if (releaseTimer != null && releaseTimer.isRunning()) return;

            // Starts from wherever the shrink stopped, for example 0.9 after a full press.
            float startScale = cardScales.getOrDefault(card, 1f);
            releaseTimer = new Timer(10, new AbstractAction() {
                private final long startTime = System.currentTimeMillis();

                @Override
                public void actionPerformed(ActionEvent e) {
                    float progress = Math.min(1, (System.currentTimeMillis() - startTime) / 200f);
                    // Cubic ease-out back to 1: from 0.9 at 100 ms (progress 0.5) the scale is 0.9
                    // + 0.1 × 0.875 = 0.9875.
                    float scale = startScale + (1 - startScale) * (float) (1 - Math.pow(1 - progress, 3));
                    cardScales.put(card, scale);
                    card.repaint();
                    if (progress >= 1) {
                        ((Timer) e.getSource()).stop();
                        // The callback runs on the event thread after the card is back at full
                        // size.
                        if (callback != null) callback.run();
                    }
                }
            });
            releaseTimer.start();
        }
    }

    public static class CustomScrollBarUI extends BasicScrollBarUI {
        @Override
        protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
            // Uses the given Graphics directly, so the antialiasing hint stays set on it after
            // this method.
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(new Color(240, 240, 240));
            // Width and height minus one keep the rounded track inside its bounds.
            g2d.fillRoundRect(trackBounds.x, trackBounds.y, trackBounds.width - 1, trackBounds.height - 1, 5, 5);
        }

        @Override
        protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(new Color(180, 180, 180));
            // The thumb is a grey rounded fill; the darker outline below sits on the same
            // rectangle.
            g2d.fillRoundRect(thumbBounds.x, thumbBounds.y, thumbBounds.width - 1, thumbBounds.height - 1, 5, 5);

            // Draw a border for the thumb
            g2d.setColor(new Color(160, 160, 160));
            g2d.drawRoundRect(thumbBounds.x, thumbBounds.y, thumbBounds.width - 1, thumbBounds.height - 1, 5, 5);
        }

        @Override
        protected void paintDecreaseHighlight(Graphics g) {
            // Do nothing to remove the highlight
        }

        @Override
        protected void paintIncreaseHighlight(Graphics g) {
            // Do nothing to remove the highlight
        }
    }
}
