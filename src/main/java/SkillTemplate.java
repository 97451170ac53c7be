// What a skill is (Skill.template): its kind (attack, buff, revive ...), its id (the id the server
// knows it by, also the index of its effect animation) and the group of the effects it gives.
public class SkillTemplate {
    public int category;
    public int typeId;
    public int groupKey;
}
